/*
 * Base list adapter over a shared list of ListableItem. It supplies count, item lookup and ids and
 * leaves row building to subclasses. It works on the list passed in, not a copy, so outside
 * changes show up after the next refresh.
 */
package it.pelrato.app2date.list;

import android.app.Activity;
import android.widget.BaseAdapter;

import it.pelrato.app2date.item.ListableItem;

import java.util.List;

public abstract class CommonAdapter extends BaseAdapter {

	protected List<ListableItem> list;
	protected AdapterHelper adapterHelper;
	
	public CommonAdapter(List<ListableItem> list, Activity activity) {
		this.list = list;
		adapterHelper = new AdapterHelper(activity);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListableItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are added or removed ahead of a row.
		return position;
	}
	
	public void addAll(List<ListableItem> newlist) {
		list.addAll(newlist);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes every element equal to one in newlist, then refreshes attached views.
	 */
	public void removeAll(List<ListableItem> newlist) {
		list.removeAll(newlist);
		notifyDataSetChanged();
	}
	
}
