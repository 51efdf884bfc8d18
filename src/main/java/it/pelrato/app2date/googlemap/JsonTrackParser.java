/*
 * Turns a JSON document given as UTF-8 bytes into a list holding at most one MapTrack. An optional
 * "starting" object gives the latitude and longitude bounds, the "waypoints" array gives titled
 * markers, and the "track" array gives the path. Every coordinate is stored as an integer in
 * microdegrees: the degrees times one million, truncated toward zero. A bad starting block is only
 * logged, while any other parse failure leaves the list empty; null input yields null.
 */
package it.pelrato.app2date.googlemap;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import it.pelrato.app2date.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTrackParser {

	private static final String KEY_LNG = "longitude";
	
	private static final String KEY_LAT = "latitude";
	
	private static final String KEY_TITLE = "title";
	
	private static final String KEY_SUBTITLE = "subtitle";
	
	private static final String KEY_IMAGE = "image";
	
	private static final String KEY_WAYPOINTS = "waypoints";
	
	private static final String KEY_TRACK = "track";
	
	private static final String KEY_STARTING = "starting";
	
	private static final String TAG = "JsonTrackParser";

	public static List<MapTrack> parseTracks(byte[] jsonData) {
		// Stays null only when jsonData is null; from there on the caller always gets a list,
		// possibly empty.
		List<MapTrack> trackList = null;
		
		if (jsonData != null) {
			trackList = new ArrayList<MapTrack>();
			
			try {
				String dataStr = new String(jsonData, "UTF-8");
				JSONObject entries = new JSONObject(dataStr);
				
				MapTrack mt = new MapTrack();
				// This inner catch lets the track still be built with its bounds unset when the
				// starting block is missing or malformed.
				try {
					JSONObject startingObj = entries.getJSONObject(KEY_STARTING);
					mt.setMinLat((int)(startingObj.getDouble("lat") * 1E6));
					// The stored maximum is the minimum plus the span: lat 45.5 and dlat 0.25 give
					// min 45500000 and max 45750000.
					mt.setMaxLat( (int)(startingObj.getDouble("dlat") * 1E6) + mt.getMinLat());
					
					mt.setMinLng((int)(startingObj.getDouble("lng") * 1E6));
					mt.setMaxLng( (int)(startingObj.getDouble("dlng") * 1E6) + mt.getMinLng());
				} catch (Exception ex) {
					Log.w(TAG, "Track MD problem: "+ ex.getMessage());
					ex.printStackTrace();
				}
				
				// A missing waypoints or track array throws and jumps to the outer catch, so the
				// track is never added and the list stays empty.
				JSONArray wpArray = entries.getJSONArray(KEY_WAYPOINTS);
				List<Waypoint> waypointList = new ArrayList<Waypoint>();
				for (int i=0; i<wpArray.length(); i++) { 
					JSONObject wpObj = wpArray.getJSONObject(i);
					
					Waypoint wp = new Waypoint();
					// Latitude and longitude are required: getDouble throws when either is absent
					// or not numeric, which abandons the whole track.
					double lat = wpObj.getDouble(KEY_LAT);
					double lng = wpObj.getDouble(KEY_LNG);
					wp.setGeoPoint(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
					
					wp.setTitle(CommonUtil.hasOrNullString(wpObj,KEY_TITLE));
					wp.setSubtitle(CommonUtil.hasOrNullString(wpObj,KEY_SUBTITLE));
					wp.setPicUrl(CommonUtil.hasOrNullString(wpObj,KEY_IMAGE));
					
					waypointList.add(wp);
				}
				mt.setWaypoints(waypointList);
				
				JSONArray points = entries.getJSONArray(KEY_TRACK);
				List<GeoPoint> pointList = new ArrayList<GeoPoint>();
				for (int n=0; n<points.length(); n++) { 
					JSONObject pointObj = points.getJSONObject(n);
					
					double lat = pointObj.getDouble(KEY_LAT);
					double lng = pointObj.getDouble(KEY_LNG);
					
					pointList.add(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
				}
				mt.setTrackPoints(pointList);
				
				// The track is added only after every waypoint and track point has parsed.
				trackList.add(mt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return trackList;
	}

}
