/*
 * Lists redeemable items. Each row comes from redeem_item, with its image loaded by Picasso, its
 * name and its ecopoint cost. changeDataSet swaps the list and redraws.
 */
package th.in.ecoshop.ecolife.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.domain.Redeem;

/**
 * Rows of the item's image, name and ecopoints; a null list shows no rows.
 */
public class RedeemAdapter extends BaseAdapter {

	private Context context;
	private List<Redeem> data;

	public RedeemAdapter(Context context, List<Redeem> data) {
		this.context = context;
		this.data = data;
	}

	public void changeDataSet(List<Redeem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without attaching, because the list view adds it. A reused row
			// gets every field set again.
			convertView = LayoutInflater.from(context).inflate(R.layout.redeem_item, parent, false);
		}
		// The name is parsed as HTML, so markup and entities show as styling. The points read like
		// "150 ecopoints".
		Redeem item = data.get(position);
		// Picasso loads into this row's image view; on a reused row, the newer request replaces
		// the older one for that view.
		Picasso.with(context).load(item.getImage()).into((ImageView) convertView.findViewById(R.id.image));
		((TextView) convertView.findViewById(R.id.name)).setText(Html.fromHtml(item.getRedeemName()));
		((TextView) convertView.findViewById(R.id.point)).setText(item.getEcopoint() + " ecopoints");
		return convertView;
	}

}
