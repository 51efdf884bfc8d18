/*
 * List row for a webcam with a title, a subtitle and a picture key. The row icon is always the
 * bundled webcam drawable. Rows sort by title.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

public class WebcamItem implements ListableItem {
	private static final long serialVersionUID = 0L;

	private String title, subtitle;
	private String picKey;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getPicKey() {
		return picKey;
	}
	public void setPicKey(String picKey) {
		this.picKey = picKey;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public String getItemTitle() {
		return title;
	}

	@Override
	public String getItemSubtitle() {
		return subtitle;
	}
	
	/**
	 * Constant key, independent of picKey.
	 */
	public String getIconKey() {
		return "webcam";
	}

	@Override
	public Bitmap getItemIcon() {
		// Decodes the drawable anew on each call, because nothing is cached on the item.
		return BitmapFactory.decodeResource(HttpUtilApp.getAppContext().getResources(), 
				R.drawable.webcam);
	}

	@Override
	public int compareTo(ListableItem another) {
		if (another instanceof WebcamItem) {
			WebcamItem tmp = (WebcamItem)another;
			// Both titles must be non-null for an order; if either is missing, or the other item
			// is not a webcam, the result is 0.
			if (title != null && tmp.getTitle() != null) {
				return title.compareTo(tmp.getTitle());
			}
		}
		return 0;
	}

	@Override
	public boolean isUltimate() {
		return false;
	}

	@Override
	public boolean isDark() {
		return false;
	}
}
