/*
 * Shows one item on a Google map. For an operator it adds one waypoint per spot, for an event a
 * single waypoint, and for a track item the first track parsed from its JSON data. The map viewer
 * also serves as the GPS listener: it is registered in onResume and removed in onPause, so
 * location updates arrive only while the screen is in the foreground.
 */
package it.pelrato.app2date.activity;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.MapActivity;

import it.pelrato.app2date.googlemap.JsonTrackParser;
import it.pelrato.app2date.googlemap.MapLocation;
import it.pelrato.app2date.googlemap.MapLocationViewer;
import it.pelrato.app2date.googlemap.MapTrack;
import it.pelrato.app2date.googlemap.Waypoint;
import it.pelrato.app2date.item.AtrackItem;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.item.SpotItem;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

public class MapGoogleActivity extends MapActivity {
	
	/**
	 * Extra key for the DetailableItem to show. A missing item leaves an empty map.
	 */
	public static final String ITEM_ATTACHED = "ITEM_ATTACHED";
	
	private MapLocationViewer mapLocationViewer;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.map);
		
		mapLocationViewer = (MapLocationViewer) findViewById(R.id.map_location_viewer);

		DetailableItem item = (DetailableItem)getIntent().getExtras().get(ITEM_ATTACHED);
		if (item!=null) {
	        List<MapLocation> mapLocations = new ArrayList<MapLocation>();

			if (item instanceof OperatorItem) {
				OperatorItem oper = (OperatorItem)item;
				// Each spot of the operator becomes one waypoint.
				for (SpotItem spot : oper.getSpotsList()) {
					mapLocationViewer.addWaypoint(new Waypoint(spot));
				}
			} else if (item instanceof EventItem) {
				EventItem event = (EventItem)item;
				mapLocationViewer.addWaypoint(new Waypoint(event));
			} else if (item instanceof AtrackItem) {
				AtrackItem atrack = (AtrackItem)item;
				byte[] jsonFileData = atrack.getFileData();
				// Only the first parsed track is drawn. A null or empty result adds nothing.
				List<MapTrack> mapTrackList = JsonTrackParser.parseTracks(jsonFileData);
				if (mapTrackList!=null && mapTrackList.size()>0) {
					mapLocationViewer.addMapTrack(mapTrackList.get(0));
				}
			}
	        mapLocationViewer.setMapLocations(mapLocations);
		}
		
	}

	/**
	 * Plain map tiles.
	 */
	public void map(View v) {
		mapLocationViewer.getMapView().setSatellite(false);
	}

	/**
	 * Satellite imagery.
	 */
	public void hybrid(View v) {
		mapLocationViewer.getMapView().setSatellite(true);
	}

	public void backButtonPressed(View v) {
		finish();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 request every GPS fix the provider delivers.
        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mapLocationViewer);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Pairs with the registration in onResume, so GPS stops while the screen is not visible.
        locManager.removeUpdates(mapLocationViewer);
	}
	
	
	@Override
	protected void onDestroy() {
		// Gives the viewer a chance to release its resources before the activity goes away.
		mapLocationViewer.onDestroy();
		System.gc();
		 super.onDestroy();
	}

}
