/*
 * Helpers that an adapter uses to build and fill list rows from a held Activity. A row is inflated
 * from a layout id, and its parts are then set through the fixed view ids item_title,
 * item_subtitle, item_icon and arrow_icon. Text colours switch between a normal pair and a dark
 * pair.
 */
package it.pelrato.app2date.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.pelrato.skimobile.R;

public class AdapterHelper {
	
	private Activity activity;
	
	public AdapterHelper(Activity activity) {
		this.activity = activity;
	}
		
	// Always inflates a fresh layout; convertView is not reused
	public LinearLayout getInitialView(View convertView, int viewId) {
		// A null parent means the layout's root layout parameters are not applied by the inflater.
		return (LinearLayout)activity
				.getLayoutInflater()
				.inflate(viewId, null);
	}
	
	public void setTitle(View view, String text) {
		setItemText(view, text, R.id.item_title);
	}
	public void setSubtitle(View view, String text) {
		setItemText(view, text, R.id.item_subtitle);
	}
	
	/**
	 * Does nothing when the view is null or has no TextView with the given id.
	 */
	public void setItemText(View view, String text, int itemId) {
		if (view != null) {
			TextView itemTitle = (TextView)view.findViewById(itemId);
    		if (itemTitle != null) {
    			itemTitle.setText(text);
    		}	
		}
	}
	
	/**
	 * The dark flag picks list_dyellow and list_dwhite instead of list_yellow and list_white for
	 * title and subtitle. Either TextView may be absent.
	 */
	public void setItemDark(View view, boolean isDark) {
		if (view != null) {
			TextView titleTV = (TextView)view.findViewById(R.id.item_title);
			if (titleTV != null) {
				titleTV.setTextColor(activity.getResources().getColor(
						isDark ? R.color.list_dyellow : R.color.list_yellow));
			}
			TextView subtitleTV = (TextView)view.findViewById(R.id.item_subtitle);
			if (subtitleTV != null) {
				subtitleTV.setTextColor(activity.getResources().getColor(
						isDark ? R.color.list_dwhite : R.color.list_white));
			}
		}
	}
	
	public void setIconBitmap(View view, Bitmap icon) {
		setItemImageBitmap(view, R.id.item_icon, icon);
	}
	
	/**
	 * The view must contain arrow_icon. INVISIBLE keeps the arrow's space in the layout, so rows
	 * stay aligned.
	 */
	public void setArrowIcon(View view, boolean isVisible) {
		ImageView iv = (ImageView)view.findViewById(R.id.arrow_icon);
		iv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Requires a non-null view containing an ImageView with the given id.
	 */
	private void setItemImageBitmap(View view, int iconId, Bitmap icon) {
		ImageView itemImage = (ImageView)view.findViewById(iconId);
		itemImage.setImageBitmap(icon);
	}
}
