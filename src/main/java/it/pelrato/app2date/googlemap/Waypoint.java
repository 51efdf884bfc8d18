/*
 * Marker data: a position in microdegrees plus a title and subtitle, which MapLocationViewer turns
 * into balloon items; picUrl is only stored. The event and spot constructors take the spot's name
 * and address as text and parse its latitude and longitude strings.
 */
package it.pelrato.app2date.googlemap;

import com.google.android.maps.GeoPoint;

import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.SpotItem;

public class Waypoint {

	private GeoPoint geoPoint;
	private String title;
	private String subtitle;
	private String picUrl;
	
	/**
	 * Empty waypoint; geoPoint must be set before MapLocationViewer will show it.
	 */
	public Waypoint() {
	}
	
	public Waypoint(EventItem event){
		title=event.getSpot_name();
		subtitle= event.getSpot_address();
		// Degrees are scaled by 1e6 and truncated toward zero, so 45.4642035 becomes 45464203. If
		// either string fails to parse, the stack trace is printed and geoPoint stays null, which
		// callers check.
		try {
			double latitude = Double.parseDouble(event.getSpot_latitude());
			double longitude = Double.parseDouble(event.getSpot_longitude());
			geoPoint = new GeoPoint((int)(latitude*1e6),(int)(longitude*1e6));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public Waypoint(SpotItem spot){
		title=spot.getSpot_name();
		subtitle= spot.getSpot_address();
		// Same parsing, truncation and null-on-failure rule as the event constructor.
		try {
			double latitude = Double.parseDouble(spot.getSpot_latitude());
			double longitude = Double.parseDouble(spot.getSpot_longitude());
			geoPoint = new GeoPoint((int)(latitude*1e6),(int)(longitude*1e6));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
}
