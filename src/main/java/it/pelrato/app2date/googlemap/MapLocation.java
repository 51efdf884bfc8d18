/*
 * Holds one map pin built either from an event, which carries its own spot and dates, or from an
 * operator paired with a separate spot. Each constructor scales the optional icon to 30 by 30
 * pixels and converts the spot's text latitude and longitude into a microdegree GeoPoint; if
 * parsing fails the point stays null. The overlay reads the point, name, dates and icon, and
 * isOperatorLocation makes it pick the blue bubble and the info-window layout without dates.
 */
package it.pelrato.app2date.googlemap;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.item.SpotItem;
import it.pelrato.app2date.util.CommonUtil;

import java.util.Date;

/**
 * Class represents a location to display in the map.
 * @see MapLocationViewer
 *
 */
public class MapLocation {
	
	private static final String TAG = "MapLocation";

	/**
	 * Either an EventItem or an OperatorItem, depending on which constructor ran.
	 */
	private DetailableItem item;

	private GeoPoint point;
	
	private String name;
	
	private String startdate;
	
	private String enddate;
	
	private Bitmap icon;
	
	private SpotItem spot;

	public MapLocation(EventItem item, Bitmap icon) {
		this.item = item;
		if(icon != null) {
			this.icon =  Bitmap.createScaledBitmap(icon,  30, 30, true);
			// The caller's bitmap is recycled once it has been scaled, so it must not be drawn
			// again; the operator constructor leaves the caller's bitmap untouched.
			icon.recycle();
		}
		name = item.getSpot_name();
		
		Log.i("MapLocation START DATE", item.getStart_date());
		
		String startdate = item.getStart_date();
		// An empty start date leaves both formatted dates null, and the overlay checks for that
		// before drawing the date lines.
		if(!startdate.equals("")) {
			this.startdate = CommonUtil.formatDate(new Date(startdate));
			this.enddate = CommonUtil.formatDate(new Date(item.getEnd_date()));
		}
		
		try {
			Double latitude = Double.parseDouble(item.getSpot_latitude());
			Double longitude = Double.parseDouble(item.getSpot_longitude());
			// Degrees become microdegrees, for example 46.5 becomes 46500000.
			point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Frees only the scaled copy this object owns, so getIcon must not be drawn afterwards.
	 */
	public void onDestroy() {
		if (icon != null) {
			icon.recycle();
		}
	}

	public MapLocation(OperatorItem item, SpotItem spot, Bitmap icon) {
		this.item = item;
		this.spot = spot;
		if(icon != null) {	
			this.icon =  Bitmap.createScaledBitmap(icon,  30, 30, true);
		}
		name = spot.getSpot_name();
		try {
			double latitude = Double.parseDouble(spot.getSpot_latitude());
			double longitude = Double.parseDouble(spot.getSpot_longitude());
			point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public DetailableItem getItem() {
		return item;
	}

	
	public boolean isOperatorLocation() {
		// Operator locations get the blue bubble and the info window without dates.
		return item != null && item instanceof OperatorItem;
	}


	/**
	 * @return the point
	 */
	public GeoPoint getPoint() {
		return point;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	public String getStartdate() {
		return startdate;
	}


	public String getEnddate() {
		return enddate;
	}


	/**
	 * @return the icon
	 */
	public Bitmap getIcon() {
		return icon;
	}
	
}
