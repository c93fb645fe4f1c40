/*
 * Fills a list or grid of badge tiles. Each row shows the badge image, loaded through Picasso with
 * a spinner until the load ends, plus the badge name and its ecopoint value. A lock icon appears
 * unless the user's badge list holds a matching badge id. The constructor takes both lists and
 * also stores the user's list in EcolifeApplication.userBadge, so code reading that static field
 * sees the list passed to the most recently built adapter.
 */
package th.in.ecoshop.ecolife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.app.EcolifeApplication;
import th.in.ecoshop.ecolife.domain.Badge;
import th.in.ecoshop.ecolife.domain.UserBadge;

public class BadgeAdapter extends BaseAdapter {

	private List<Badge> data;
	/**
	 * Scanned in full for each row, and its badge ids are compared with Badge.getId() using
	 * equals.
	 */
	private List<UserBadge> userBadge;
	private Context context;
	Picasso p;
	
	public BadgeAdapter (List<Badge> data,List<UserBadge> userBadge,Context context ) {
		this.data = data;
		this.userBadge = userBadge; 
		this.context = context;
		EcolifeApplication.userBadge = userBadge;
		p = Picasso.with(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id stays tied to a badge only while the data list
		// keeps its order.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder tempHolder;
		ViewHolder holder;
		// A recycled view already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per inflated view.
		if(convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.badge_component_item, null);
			holder.badgeImageView = (ImageView) convertView.findViewById(R.id.badge_component_icon);
			holder.badgeLockImageView = (ImageView) convertView.findViewById(R.id.badge_component_lock_icon);
			holder.titleTextview = (TextView) convertView.findViewById(R.id.badge_component_label);
			holder.ecopointTextView = (TextView) convertView.findViewById(R.id.badge_component_point);
			holder.progressBar = (ProgressBar)convertView.findViewById(android.R.id.progress);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The anonymous callback below needs a final reference to the holder.
		tempHolder =holder;
		// Shown again on every bind, because a recycled view may have hidden it after an earlier
		// load finished.
		tempHolder.progressBar.setVisibility( View.VISIBLE );
		Badge item = data.get(position);
		
		// a badge is unlocked when the user already owns it
		boolean unlock = false; 
		for (UserBadge ub : userBadge) {
			if(item.getId().equals(ub.getBadgeId())) {
				unlock = true;
				break;
			}
		}
		// Both branches set the visibility because a recycled view keeps the lock state of
		// whatever badge it showed before.
		if(unlock) {
			holder.badgeLockImageView.setVisibility(View.GONE);
		}else {
			holder.badgeLockImageView.setVisibility(View.VISIBLE);
		}
		
		// Both outcomes hide the spinner, so a failed image load also ends with no spinner.
		p.load( item.getImage() ).into( holder.badgeImageView,new Callback() {

					@Override
					public void onError() {
						tempHolder.progressBar.setVisibility( View.GONE );					
					}

					@Override
					public void onSuccess() {
						tempHolder.progressBar.setVisibility( View.GONE );
					}
		});
		
		holder.titleTextview.setText(item.getBadgeName());
		// String concatenation builds the label, so for example an ecopoint value of 50 is shown
		// as "50 ecopoints".
		holder.ecopointTextView.setText(item.getEcopoint()+" ecopoints");
		return convertView;
	}
	
	private class ViewHolder {
		ImageView badgeImageView;
		ImageView badgeLockImageView;
		TextView titleTextview;
		TextView ecopointTextView;
		ProgressBar progressBar;
	}

}
