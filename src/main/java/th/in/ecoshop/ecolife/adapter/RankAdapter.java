/*
 * Shows a leaderboard in which each Rank becomes a row from rank_item, numbered by its place in
 * the list, so the list's order is the ranking. setData swaps the whole list and redraws.
 */
package th.in.ecoshop.ecolife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import th.in.ecoshop.ecolife.R;
import th.in.ecoshop.ecolife.domain.Rank;

/**
 * Rows of rank, name and ecopoints; a null list shows no rows.
 */
public class RankAdapter extends BaseAdapter {

	private Context context;
	private List<Rank> data;

	public RankAdapter(Context context, List<Rank> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<Rank> data) {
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
			// The row is inflated without attaching, since the list view adds it itself. A
			// recycled row gets all three texts set again below, so no old values remain.
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false);
		}
		// The rank shown is position + 1: the first row reads 1 and the tenth reads 10. Ecopoints
		// are shown as the string the server sent.
		Rank item = data.get(position);
		((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.name)).setText(item.getFirstname() + " " + item.getLastname());
		((TextView) convertView.findViewById(R.id.point)).setText(item.getEcopoint());
		return convertView;
	}

}
