/*
 * A vertical layout that hosts one map view and draws several layers on top of it: the device
 * position with a compass, track routes, balloon markers for waypoints, and map locations built
 * from stored events and spots. Four integer bounds in microdegrees are shared by the add and set
 * methods. Each of those methods either widens or replaces the bounds, and rezoom fits the map to
 * them plus the device's own fix. Rezooming is triggered by the first fix and by LocationListener
 * callbacks; those callbacks refit once, then wait until a provider is switched on or off again.
 * onDestroy stops location and compass updates.
 */
package it.pelrato.app2date.googlemap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import it.pelrato.app2date.googlemap.balloons.MyItemizedOverlay;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OcatItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.item.SpotItem;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapLocationViewer extends LinearLayout implements LocationListener{

    private MapLocationOverlay overlay;
    private MapTrackOverlay trackOverlay;
    private MapView mapView;
    private MyLocationOverlay myLocationOverlay;
    private List<MapLocation> mapLocations;
    private List<MapTrack> mapTrackList;
    private MyItemizedOverlay balloonOverlay;
    private HttpUtilApp app;
    private Context context;
    /**
     * Factor applied to each span before zoomToSpan so edge points are not at the very border; for
     * example, a span of 20000 microdegrees asks for 30000.
     */
    private static final double ZOOM_FIT = 1.5;

    /**
     * True while a location callback still owes one refit; the first fix or update clears it, and
     * enabling or disabling a provider sets it again.
     */
    private boolean needRezoom = true;
	/**
	 * Bounds start inverted (min at MAX_VALUE, max at MIN_VALUE), so the first Math.min or
	 * Math.max takes the point's own value, and rezoom detects "nothing added yet" as min greater
	 * than max.
	 */
	private int minLat = Integer.MAX_VALUE;
	private int maxLat = Integer.MIN_VALUE;
	private int minLng = Integer.MAX_VALUE;
	private int maxLng = Integer.MIN_VALUE;

    /**
     * The activity's application object is cast to HttpUtilApp, so the cast throws unless the
     * application is of that type.
     */
    public MapLocationViewer(Activity context) {
		super(context);
		this.context = context;
		app = (HttpUtilApp) context.getApplication();
		init();
    }

	/**
	 * Constructor used by layout inflation; the application context must likewise be an
	 * HttpUtilApp.
	 */
	public MapLocationViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
		app = (HttpUtilApp) (context).getApplicationContext();
		init();
    }

    /**
     * Overlays are added in this order: locations first, then the device position; tracks and
     * balloons are appended later, above both.
     */
    public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mapView = new MapView(getContext(),
				"YOUR_MAPS_API_KEY");
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapView.setSatellite(false);
		addView(mapView);
		overlay = new MapLocationOverlay(this);
		mapView.getOverlays().add(overlay);

		mapView.getController().setZoom(10);
		mapView.setBuiltInZoomControls(true);

		// Location and compass updates start here and are stopped only in onDestroy.
		myLocationOverlay = new MyLocationOverlay(context, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		// On the first fix the map is refit to include the device, and needRezoom is cleared so a
		// following location callback does not refit again.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				rezoom(true);
				needRezoom=false;}
		});
    }

    /**
     * Replaces the stored bounds rather than widening them; all four values are microdegrees.
     */
    public void setZoomSpan(int minLat, int maxLat, int minLng, int maxLng,
			boolean doCenter) {
		this.minLat = minLat;
		this.maxLat = maxLat;
		this.minLng = minLng;
		this.maxLng = maxLng;

		rezoom(doCenter);
	}

	/**
	 * Works on copies, so the device position widens only this zoom and is never stored in the
	 * bounds. Example: bounds with latitude 45000000..45100000 and the device at 44900000 give a
	 * span of 200000, requested as 300000 after ZOOM_FIT, and centered on 45000000.
	 */
	private void rezoom(boolean doCenter) {
		int minLatTmp = minLat;
        int maxLatTmp = maxLat;
        int minLngTmp = minLng;
        int maxLngTmp = maxLng;

		// Bounds are valid only after at least one point or span has been set; otherwise the map
		// just pans to the device fix, if any, and keeps its current zoom.
		if (minLatTmp <= maxLatTmp && minLngTmp <= maxLngTmp) {
    	   GeoPoint myGp = myLocationOverlay.getMyLocation();
    	   if(myGp!=null){
    		   minLatTmp = Math.min(myGp.getLatitudeE6(), minLat);
    	       maxLatTmp = Math.max(myGp.getLatitudeE6(), maxLat);
    	       minLngTmp = Math.min(myGp.getLongitudeE6(), minLng);
    	       maxLngTmp = Math.max(myGp.getLongitudeE6(), maxLng);
    	   }
    	   mapView.getController()
			 .zoomToSpan((int)(Math.abs(maxLatTmp - minLatTmp) * ZOOM_FIT),
				   (int)(Math.abs(maxLngTmp - minLngTmp) * ZOOM_FIT));

		   if (doCenter) {
			  // The center is the integer midpoint of the widened box.
			  mapView.getController().animateTo(
					new GeoPoint((maxLatTmp + minLatTmp) / 2, (maxLngTmp + minLngTmp) / 2));
		   }
        } else {
			if(myLocationOverlay.getMyLocation()!=null)
				mapView.getController().animateTo(myLocationOverlay.getMyLocation());
		}
	}

   /**
    * Each call adds a new track overlay and resets the bounds to this track's box, so earlier
    * tracks stay drawn but drop out of the zoom, and trackOverlay refers only to the newest one.
    */
   public void addMapTrack(MapTrack mapTrack){
   		trackOverlay = new MapTrackOverlay(mapTrack.getTrackPoints());
        mapView.getOverlays().add(trackOverlay);
        setZoomSpan(mapTrack.getMinLat(),
		mapTrack.getMaxLat(),
		mapTrack.getMinLng(),
		mapTrack.getMaxLng(),true);

	if(mapTrack.getWaypoints()==null ||
	   mapTrack.getWaypoints().size()<=0)
		return;

	// The balloon overlay is created once and shared with addWaypoint, so all balloons live in one
	// overlay.
	if(balloonOverlay==null){
		balloonOverlay = new MyItemizedOverlay(getResources().getDrawable(R.drawable.bubble_blue),mapView);
		mapView.getOverlays().add(balloonOverlay);
	}
	for(Waypoint wp : mapTrack.getWaypoints()){
		OverlayItem overlayItem = new OverlayItem(wp.getGeoPoint(), wp.getTitle(), wp.getSubtitle());
		balloonOverlay.addOverlay(overlayItem);
	}
   }

   public void addWaypoint(Waypoint wp){
   	// Skips a null waypoint or one whose coordinates failed to parse. It only widens the bounds
   	// and does not rezoom; the map moves on the next rezoom.
   	if(wp==null || wp.getGeoPoint()==null)
    	  return;
	if(balloonOverlay==null){
		balloonOverlay = new MyItemizedOverlay(getResources().getDrawable(R.drawable.bubble_blue),mapView);
		mapView.getOverlays().add(balloonOverlay);
	}

	OverlayItem overlayItem = new OverlayItem(wp.getGeoPoint(), wp.getTitle(), wp.getSubtitle());
	balloonOverlay.addOverlay(overlayItem);

	// Extend the zoom bounds to include the waypoint
	int lat = wp.getGeoPoint().getLatitudeE6();
	int lon = wp.getGeoPoint().getLongitudeE6();
	minLat = Math.min(lat, minLat);
	maxLat = Math.max(lat, maxLat);
	minLng = Math.min(lon, minLng);
	maxLng = Math.max(lon, maxLng);

   }

    /**
     * Nothing else should be called after this, because rezoom uses the location overlay that is
     * cleared here.
     */
    public void onDestroy() {
		if (mapLocations != null) {
			for (MapLocation l : mapLocations) {
				l.onDestroy();
			}
			mapLocations.clear();
		}
		overlay.onDestroy();
		overlay = null;
		if(trackOverlay!=null) {
			trackOverlay.onDestroy();
			trackOverlay = null;
		}
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		myLocationOverlay = null;
		context = null;
    }

    /**
     * Builds the list on the first call and caches it; a list passed to setMapLocations is
     * returned as is. Each spot of each operator in each category becomes one location that shares
     * the category icon, and entries without a point are dropped.
     */
    public List<MapLocation> getMapLocations() {
       if(mapLocations != null)
    	  return mapLocations;
       
       mapLocations = new ArrayList<MapLocation>();
       List<EventItem> listEvent = new ArrayList<EventItem>();
       List<OcatItem> listOcat = new ArrayList<OcatItem>();
       
       listEvent.addAll(app.getDb().getALLEventsFromDB());
       listOcat.addAll(app.getDb().getALLOcatsFromDB());

       for(EventItem event : listEvent) {
	   
    	   // A negative difference means the event's end instant is already past, so only events
    	   // still running or upcoming are kept.
    	   boolean hasEnded = new Date(event.getEnd_date()).getTime()-new Date().getTime() < 0;
		if( hasEnded == false){
			if(event != null) {
				MapLocation location = new MapLocation(event, event.getItemIcon());
				if(location.getPoint() != null)
					mapLocations.add(location);
			}
		}
       }
       
       for(OcatItem ocat : listOcat) {
           Bitmap icon=ocat.getItemIcon();
           for(OperatorItem oper : ocat.getOperatorList()){
        	  for(SpotItem spot:oper.getSpotsList()) {
        	      MapLocation location = new MapLocation(oper,spot,icon);
        	      if(location.getPoint() != null)
        	          mapLocations.add(location);
        	  }
           }

        }
      
       
        return mapLocations;
    }

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Widens the existing bounds with each point, then refits and centers; bounds from earlier
	 * calls are kept. With null, the bounds stay as they are and the map only rezooms.
	 */
	public void setMapLocations(List<MapLocation> mapLocations) {
		this.mapLocations = mapLocations;
		if(mapLocations != null) {
		   for(MapLocation ml:mapLocations){
		   // Extend the zoom bounds to include the location
		     int lat = ml.getPoint().getLatitudeE6();
			 int lon = ml.getPoint().getLongitudeE6();
			 minLat = Math.min(lat, minLat);
			 maxLat = Math.max(lat, maxLat);
			 minLng = Math.min(lon, minLng);
			 maxLng = Math.max(lon, maxLng);
			}
		}
		rezoom(true);
	}

	public List<MapTrack> getMapTrackList() {
		return mapTrackList;
	}

	public void setMapTrackList(List<MapTrack> mapTrackList) {
		this.mapTrackList = mapTrackList;
	}

	/**
	 * Refits only once per needRezoom cycle, so later fixes leave the map where it is.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if(needRezoom){
			rezoom(true);
			needRezoom = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Switching a provider off or on arms one more refit for the next location update.
		Toast.makeText(HttpUtilApp.getAppContext(), "GPS off", Toast.LENGTH_SHORT).show();
		needRezoom = true;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(HttpUtilApp.getAppContext(), "GPS on", Toast.LENGTH_SHORT).show();
		needRezoom = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Toast.makeText(HttpUtilApp.getAppContext(), "GPS status", Toast.LENGTH_SHORT).show();
	}
}
