/*
 * Data for one weather forecast row in a list: a date, a text, details and a numeric picture id.
 * The id is reduced modulo 100 to build both a file-name string and a drawable resource name. The
 * row icon is looked up from that name in the app's drawables on first request and kept in memory.
 * Rows sort by date.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.HttpUtilApp;

import java.util.Date;

public class MeteoItem implements ListableItem {
	private static final long serialVersionUID = 0L;

	private static final String TAG = "MeteoItem";
	
	/**
	 * Raw picture id; only its remainder modulo 100 is used in the derived names, so 105 and 5 map
	 * to the same icon.
	 */
	private int picId = 1;
	private String text = "";
	private String details = "";
	private Date date = null;
	/**
	 * Transient, so a deserialized item starts with no bitmap and reloads it on the next
	 * getItemIcon call.
	 */
	private transient Bitmap iconBitmap = null;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}
	public String getPicFilename() {
		return "ico" + picId%100 + "_0_0";
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public String getItemTitle() {
		return CommonUtil.formatDateLong(date);
	}

	@Override
	public String getItemSubtitle() {
		return text;
	}

	public String getIconKey() {
		// Drawable resource name, e.g. picId 105 gives "wi5_0_0"; a negative id keeps its sign, so
		// -3 gives "wi-3_0_0".
		return "wi" + picId%100 + "_0_0";
	}
	
	@Override
	public Bitmap getItemIcon() {
		if (iconBitmap == null) {
			int id = HttpUtilApp.getAppContext().getResources().getIdentifier(
					getIconKey(), "drawable", HttpUtilApp.getAppContext().getPackageName());
			// getIdentifier returns 0 when no drawable has that name. The cache then stays null,
			// so each later call repeats the lookup and logs again.
			if (id != 0) {
				iconBitmap = BitmapFactory.decodeResource(HttpUtilApp.getAppContext().getResources(), id);
			}
			else {
				Log.w(TAG, "Unknown meteo icon: " + getIconKey());
			}
		}
		return iconBitmap;
	}

	@Override
	public int compareTo(ListableItem another) {
		// Only another MeteoItem with a date on this item is ordered, chronologically; any other
		// pairing counts as equal.
		if (another instanceof MeteoItem) {
			MeteoItem tmp = (MeteoItem)another;
			if (date != null) {
				return date.compareTo(tmp.getDate());
			}
		}
		return 0;
	}

	@Override
	public boolean isUltimate() {
		return true;
	}

	@Override
	public boolean isDark() {
		return false;
	}

}
