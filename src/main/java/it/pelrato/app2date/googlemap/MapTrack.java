/*
 * Plain holder for a GPS track: its bounding box in microdegrees (degrees times one million, as
 * GeoPoint uses), plus its waypoints and track points.
 */
package it.pelrato.app2date.googlemap;

import com.google.android.maps.GeoPoint;

import java.util.List;

/** A GPS track: its bounds (E6 degrees), waypoints and points. */
public class MapTrack {

	/**
	 * The caller sets the bounds; nothing here checks that min is below max or derives them from
	 * the points.
	 */
	private int minLat;
	private int maxLat;
	private int minLng;
	private int maxLng;
	private List<Waypoint> waypoints;
	private List<GeoPoint> trackPoints;

	public int getMinLat() {
		return minLat;
	}

	public void setMinLat(int minLat) {
		this.minLat = minLat;
	}

	public int getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(int maxLat) {
		this.maxLat = maxLat;
	}

	public int getMinLng() {
		return minLng;
	}

	public void setMinLng(int minLng) {
		this.minLng = minLng;
	}

	public int getMaxLng() {
		return maxLng;
	}

	public void setMaxLng(int maxLng) {
		this.maxLng = maxLng;
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(List<Waypoint> waypoints) {
		this.waypoints = waypoints;
	}

	public List<GeoPoint> getTrackPoints() {
		return trackPoints;
	}

	public void setTrackPoints(List<GeoPoint> trackPoints) {
		this.trackPoints = trackPoints;
	}
}
