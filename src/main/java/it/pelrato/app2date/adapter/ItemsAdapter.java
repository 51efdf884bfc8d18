/*
 * Builds each list row from a ListableItem through the inherited adapterHelper and picks one of
 * three layouts per row.
 */
package it.pelrato.app2date.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.list.CommonAdapter;
import it.pelrato.skimobile.R;

import java.util.List;

/** Rows of ItemListActivity: fillers, section titles and items. */
public class ItemsAdapter extends CommonAdapter {

	public ItemsAdapter(List<ListableItem> list, Activity activity) {
		super(list, activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListableItem item = getItem(position);
		View view;
		// A section with a null title becomes a blank filler row, and a section with a title
		// becomes a header row that shows only that text.
		if (item.isSection()) {
			if (item.getItemTitle() == null) {
				return adapterHelper.getInitialView(convertView, R.layout.filler);
			}
			view = adapterHelper.getInitialView(convertView, R.layout.section);
			adapterHelper.setTitle(view, item.getItemTitle());
			return view;
		}
		// Plain items show title, subtitle and icon, and use the dark variant when isDark() is
		// true.
		view = adapterHelper.getInitialView(convertView, R.layout.item);
		adapterHelper.setTitle(view, item.getItemTitle());
		adapterHelper.setSubtitle(view, item.getItemSubtitle());
		adapterHelper.setIconBitmap(view, item.getItemIcon());
		adapterHelper.setItemDark(view, item.isDark());
		// The arrow appears only when isUltimate() is false.
		adapterHelper.setArrowIcon(view, !item.isUltimate());
		return view;
	}
}
