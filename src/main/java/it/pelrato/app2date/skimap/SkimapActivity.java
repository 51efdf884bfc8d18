/*
 * Shows one ski area's map in a tiled view, with service points, shared positions, meeting points
 * and a marker for the user's own position on the nearest track. onCreate takes the map from the
 * launching intent or from the major act, then adds the markers, the location listener and the box
 * of daily GPS figures. Location fixes go through onLocationUpdate, which updates the stored daily
 * speed, distance and descent and moves the current-position marker. One shared dialog field holds
 * whichever popup is open, and the state field records whether the next map tap places a meeting
 * point. onDestroy saves the position markers as location URLs, and loadSavedMarkers reads them
 * back on the next launch.
 */
package it.pelrato.app2date.skimap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.manager.ActManager;
import it.pelrato.app2date.manager.SkiTrackManager;
import it.pelrato.app2date.skimap.data.cache.AppDataCache;
import it.pelrato.app2date.skimap.data.cache.SimpleImageCache;
import it.pelrato.app2date.skimap.data.model.PointOfInteres;
import it.pelrato.app2date.skimap.data.model.SkiMap;
import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.app2date.skimap.data.model.SkiTrack;
import it.pelrato.app2date.skimap.helpers.GeoLocationHelper;
import it.pelrato.app2date.skimap.helpers.LocationInfoExchangeHelper;
import it.pelrato.app2date.skimap.markers.CurrentLocationMarker;
import it.pelrato.app2date.skimap.markers.Marker;
import it.pelrato.app2date.skimap.markers.MeetingPositionMarker;
import it.pelrato.app2date.skimap.markers.PositionMarker;
import it.pelrato.app2date.skimap.markers.ServiceMarker;
import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.skimobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SkimapActivity extends Activity {
	public final static String SKIMAP_ATTACH = "SKIMAP_ATTACH";
	private static final String TAG = "SkimapActivity";
	/**
	 * Holds the error dialog from showErrorDialogAndFinish so that onPause and onDestroy can
	 * dismiss it.
	 */
	private AlertDialog possibleAlertDialog = null;

	/**
	 * Stays null when no map was resolved, because initLocationService runs only inside onCreate's
	 * map branch; the lifecycle methods check for null.
	 */
	private GeoLocationHelper _locationHelper = null;
	
	//implements two state machine for creating meeting point collecting info
	enum State { SELECT_MEEETING_POINT,DEFAULT};
	
	/**
	 * The fix last passed to onLocationUpdate, including a null one, since it is assigned on every
	 * call.
	 */
	private Location _currentLocation;
	/**
	 * An older fix kept as a start point when the fixes since it were too close or inaccurate; it
	 * is cleared after each stats update.
	 */
	private Location _savedLocation = null;
	/**
	 * Switched by locateButtonPressed; onResume restarts location updates only while this is true.
	 */
	private boolean locationServiceActive = false;
	private TiledMapView tiledMapView;
	private SkiMap map;
	/**
	 * Created on the first fix for a map with tracks, then moved on later fixes and added back
	 * when locating is switched on again.
	 */
	private CurrentLocationMarker curPositionMarker = null;
	/**
	 * SELECT_MEEETING_POINT is set by sendMeetingPointInfo and is cleared by the next map tap or
	 * the back key.
	 */
	State state = State.DEFAULT;
	/**
	 * The one popup open at a time; each path that shows a popup first dismisses the one stored
	 * here.
	 */
	Dialog dialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// An explicit SkiMap extra wins; the major act's skimap is used only when no extra is
    	// present.
    	if( getIntent()!=null && getIntent().getExtras()!=null){
    		map = (SkiMap)getIntent().getExtras().get(SKIMAP_ATTACH);
    	}
    	if( map==null ) {
    		ActManager.getInstance().findMajorAct();
    		ActItem mAct = ActManager.getInstance().getMajorAct();
    		if( mAct!=null && mAct.getSkimap()!=null ) map = mAct.getSkimap();
    	}
    	// Without a map an error dialog is shown, but the layout is still set, so later
    	// findViewById calls still resolve; all map-dependent setup below is skipped.
    	if( map==null ) {
    		possibleAlertDialog = CommonUtil.showErrorDialogAndFinish(this,getString(R.string.errWrongAreaTitle), getString(R.string.errWrongAreaMessage));
    	}
      
        setContentView(R.layout.skimap);
        tiledMapView = (TiledMapView)findViewById(R.id.local_map);
        // The marker layer is installed before any code below adds markers.
        tiledMapView.setMarkerLayer(new MarkersLayer(this));
		// Check to see if this has been launched from a URI
		if (Intent.ACTION_VIEW
				.equalsIgnoreCase(getIntent().getAction())) {
			createMarkerFromIntent(getIntent());			
		}
        if(map!=null){
	        loadSavedMarkers();
	        tiledMapView.setTiledPic(map.getTiledPic());
	        tiledMapView.setTracks(map.get_tracks());
	        createServicesMarkers(map.get_pois());	     
	        initLocationService();
	        initGpsBox();
	        // A map tap closes any popup. In meeting-point mode it first resets the state, so that
	        // a second tap cannot place another point, then places and sends the point once a
	        // nickname exists.
	        tiledMapView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(dialog!=null){
						dialog.dismiss();dialog = null;
					}
					if(state == State.SELECT_MEEETING_POINT){
						state = State.DEFAULT;
						askForSenderNameIfNotSet( 
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Read here, not captured earlier, because
										// askForSenderName may have stored the nickname just
										// before this callback ran.
										String senderNick = getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(Defaults.PREF_NIK_NAME, "");
										registerMarker(new MeetingPositionMarker
												(SkimapActivity.this,tiledMapView.getLastClick(),
														senderNick,Calendar.getInstance().getTimeInMillis(),map.getAreaId()));
										LocationInfoExchangeHelper loc = new LocationInfoExchangeHelper(SkimapActivity.this);
										loc.sendMeetingPointInfo(tiledMapView.getLastClick(), map.getAreaId());
									}
								});
					}
				}
	        });
        }
    }
    
    /**
     * After location has been sent we have (sender=nic, locationData with url) info to create a marker
     * from sender data
     * */
	private  PositionMarker createMarkerFromIntent(Intent intent) {
		if (map == null) {
			possibleAlertDialog = CommonUtil.showErrorDialogAndFinish(this,getString(R.string.errWrongAreaTitle), 
					getString(R.string.errWrongAreaMessage));
		}
		PositionMarker m = null;
		if (intent != null) {
			String location_data = intent.getDataString();
			if (location_data != null) {
				m = LocationInfoExchangeHelper.parseLocationUrl(this,location_data);
			}
		}
		if (m != null && map!=null){
			// Area ids are compared with ==, so both are primitives or the same reference.
			if (m.getAreaId() == map.getAreaId()) {
				registerMarker(m);
			} else {
				possibleAlertDialog = CommonUtil.showErrorDialogAndFinish(this,getString(R.string.errWrongAreaTitle), 
						getString(R.string.errWrongAreaMessage));
			}
			
		}
		return m;
	}
	
	/**
	 * Adds the marker to the view. A tap shows the owner and time of this marker and its
	 * neighbours, and a long press asks whether to delete them.
	 */
	private void registerMarker(PositionMarker m) {
		if (m != null) {
			tiledMapView.addMarker(m);
			m.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PositionMarker m = (PositionMarker) v;
					showSenderInfo(m);
				}
			});
			m.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PositionMarker m = (PositionMarker) v;
					deleteMarker(m);
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		createMarkerFromIntent(intent);
	}    

	
 
	/**
	 * Adds one ServiceMarker per point of interest. The cached icon is used when one loads, and
	 * the default drawable otherwise. A tap shows the point's title next to the marker.
	 */
	private void createServicesMarkers(List<PointOfInteres> _pois) {
		for(final PointOfInteres p : _pois){
			Bitmap icon = SimpleImageCache.loadImage(p.get_icon_name());
			final Marker m = new ServiceMarker(this,p);
			if(icon!=null){
				m.setImageBitmap(icon);
			}
			else{
				m.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_sevice_icon));
			}
			tiledMapView.addMarker(m);
			m.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					final ServiceMarker marker = (ServiceMarker)v;
					if(dialog!=null)dialog.dismiss();
					dialog = makeDlg(marker.getPointOfInteres().get_title(),R.style.DialogNoTitle);
					// With TOP|LEFT gravity, the x and y below are offsets from the window's
					// top-left corner, so the popup opens at the marker's left and top.
					dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
					WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
					WMLP.x = marker.getLeft();
					WMLP.y = marker.getTop();
					dialog.getWindow().setAttributes(WMLP);
					dialog.show();
				}				
			});			
		}
	}
	
	/**
	 * Fills the GPS box from the stored daily values; an empty store shows the minimum top speed,
	 * zero distance and zero altitude. It then wires the two drawer entries: send current position
	 * and start meeting-point mode.
	 */
	private void initGpsBox() {
		SharedPreferences settings = getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
		float speed = settings.getFloat(Defaults.PREF_TOP_SPEED_TODAY, Defaults.TOP_SPEED_MIN_SPEED);
		float distance = settings.getFloat(Defaults.PREF_DISTANCE_TODAY, 0);
		float altitude = settings.getFloat(Defaults.PREF_ALTITUDE_TODAY, 0);
		updateGPSboxValuesInfo(speed,distance,altitude);
		View sendpos = findViewById(	R.id.l1);
		sendpos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current-position marker exists only after a fix on a map with tracks, so
				// without one the user is asked to enable GPS.
				if(curPositionMarker!=null){
					askForSenderNameIfNotSet( new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LocationInfoExchangeHelper loc = new LocationInfoExchangeHelper(SkimapActivity.this);
							loc.sendCurrentLocationInfo(curPositionMarker.getSkiMapPixelPosition(),
									map.getAreaId());
						}
					});
					
				}
				else{
					CommonUtil.showErrorDialog(SkimapActivity.this,getString(R.string.MVC_GPSTITLE),
							getString(R.string.YourPositionIsUnknownEnableGps));
				}					
			}
		});
		View send_meet_pos = findViewById(R.id.l2);
		send_meet_pos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMeetingPointInfo();				
			}
		});
		
	}
	
	/**
	 * Only registers the fix listener; updates begin when locateButtonPressed or onResume calls
	 * requestingLocationUpdates.
	 */
	private void initLocationService(){
		_locationHelper = new GeoLocationHelper(this);
		_locationHelper.setLocationFixListener( new GeoLocationHelper.OnLocationFixListener(){
			@Override
			public void onLocationFix(Location l) {
				onLocationUpdate(l);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Updates stop while paused, and the error dialog is dismissed before the activity leaves
		// the foreground.
		if( _locationHelper != null ) _locationHelper.stopListeningForUpdates();
		if( possibleAlertDialog!=null ) {
			possibleAlertDialog.dismiss();
			possibleAlertDialog = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( _locationHelper != null && locationServiceActive) _locationHelper.requestingLocationUpdates();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Looks up one fixed tile key in the database to test whether the map images are stored; a
		// missing map gives the same warning.
		if(map==null || DbHelper.getInstance().getPicByKey(map.getTiledPic().tileKey(8, 1, 1))==null){
			CommonUtil.showErrorDialog(this, getString(R.string.Loading), 
					getString(R.string.MapImagesHaveNotFinishedLoading));
		}
		
	}

	@Override
	protected void onDestroy() {

		if( possibleAlertDialog!=null ) {
			possibleAlertDialog.dismiss();
			possibleAlertDialog = null;
		}
		
		if( _locationHelper != null ) _locationHelper.stopListeningForUpdates();
		
		if( dialog != null ) dialog.dismiss();



		// Each PositionMarker is written as its location URL under the class's simple name, which
		// is the key loadSavedMarkers reads. Service and current-position markers are not saved,
		// but every marker has its background cleared.
		if( tiledMapView.getMarkersLayer()!=null ){
			List<String> lst = new ArrayList<String>();
			for(Marker m:tiledMapView.getMarkersLayer()._markers){
				if(m instanceof PositionMarker){
					lst.add(LocationInfoExchangeHelper.createLocationUrl((PositionMarker)m));
				}
				m.setBackgroundDrawable(null);
			}
			AppDataCache.saveToCashe(lst,PositionMarker.class.getSimpleName());
		}
		// Drops the map bitmap and the view reference before the activity is destroyed.
		tiledMapView.setImageBitmap(null);
		tiledMapView = null;
		System.gc();
		super.onDestroy();
	}
	 
	 /**
	  * Cached URLs that fail to parse, or that belong to another area, are skipped. Because
	  * onDestroy rewrites the cache from the registered markers only, those entries are gone after
	  * the next save.
	  */
	 private void loadSavedMarkers(){
	
		 Object ol = AppDataCache.readFromCache(PositionMarker.class.getSimpleName());
		 if(ol!=null){
			 for(Object o : (ArrayList<Object>)ol){
				 PositionMarker m = LocationInfoExchangeHelper.parseLocationUrl(this,(String)o);
				 if(m!=null){
					 if(m.getAreaId() == (map.getAreaId()))
						 registerMarker( m);
				 }
			 }
		 }
	 }

	/**
	 * Stats use the previous fix when the new one is over TOP_SPEED_MIN_DISTANCE from it and
	 * accurate enough. Otherwise they use the saved fix under the same test. If neither passes and
	 * nothing is saved, the previous fix is kept. For example, a fix close to its predecessor
	 * saves that predecessor; a later fix far enough from the saved one then measures the whole
	 * stretch.
	 */
	private void onLocationUpdate(Location l) {
		if (l != null) {
			if( _currentLocation != null && _currentLocation.distanceTo(l) > Defaults.TOP_SPEED_MIN_DISTANCE
					&& l.hasAccuracy() && l.getAccuracy() < Defaults.TOP_SPEED_MAX_ACCURACY  ) {
				calculateTopSpeed(_currentLocation, l);
				_savedLocation = null;
			}
			else if( _savedLocation != null && _savedLocation.distanceTo(l) > Defaults.TOP_SPEED_MIN_DISTANCE
						&& 	l.hasAccuracy() && l.getAccuracy() < Defaults.TOP_SPEED_MAX_ACCURACY ) {
					calculateTopSpeed( _savedLocation, l);
					_savedLocation = null;
			}
			else if( _savedLocation == null ) _savedLocation = _currentLocation;
			
			if(map!=null && map.get_tracks()!=null && (map.get_tracks().size()>0) ){
				// Order is latitude, longitude, altitude, as findClosestPointOnTrack receives it.
				double[] current_location = { l.getLatitude(), l.getLongitude(), l.getAltitude() };
				SkiMapPosition pos = kNNHelper.findClosestPointOnTrack( current_location,map.get_tracks());
				if(curPositionMarker==null){
					curPositionMarker = new CurrentLocationMarker(this,pos);
					tiledMapView.addMarker(curPositionMarker);
					// Animation starts only with window focus; onWindowFocusChanged starts it
					// later otherwise.
					if(hasWindowFocus()) tiledMapView.getMarkersLayer().startAnimation();
					curPositionMarker.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showNearestTrackInfo(curPositionMarker);
						}
					});
				}
				else{
					curPositionMarker.setSkiMapPosition(pos);
					tiledMapView.adjustMarkerPosition(curPositionMarker);
				}
			}			
		}
		// A null fix clears this, so the next real fix can only be measured from the saved fix.
		_currentLocation = l;
	}
	
	/**
	 * FLAG_NOT_FOCUSABLE lets key and outside-touch events reach the activity, so map taps and
	 * onKeyDown still work while a popup is open.
	 */
	private Dialog makeDlg(View v ,int theme) {
		Dialog dialog = new Dialog(this, theme);
		dialog.setContentView(v,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)); 
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);				
		return dialog;
	}
	
	/**
	 * Wraps the message in a white 16sp TextView with 10px padding.
	 */
	private Dialog makeDlg(String message,int theme) {
		TextView v = new TextView(this);
		v.setText(message);
		v.setTextColor( Color.WHITE);
		v.setTextSize(16);
		v.setPadding(10,10,10,10);
		return makeDlg(v,theme);
	}
	
	/**
	 * Closes the drawer, enters meeting-point mode and shows the instruction popup; the map click
	 * handler consumes the mode.
	 */
	private void sendMeetingPointInfo(){
		SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.drawer);
		drawer.animateClose();
		state = State.SELECT_MEEETING_POINT;
		if(dialog!=null)dialog.dismiss();
		dialog = makeDlg(getString(R.string.MVC_MEETING_INSTRUCTION),R.style.ToastDlgBackgroundStyle);
		dialog.show();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup and cancels meeting-point mode, but the key still goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	if(dialog!=null){dialog.dismiss();dialog = null;}
        	if(state == State.SELECT_MEEETING_POINT){
        		state = State.DEFAULT;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Marker animation runs only while the window has focus.
		if(hasFocus)  tiledMapView.getMarkersLayer().startAnimation();
		else tiledMapView.getMarkersLayer().stopAnimation();
		super.onWindowFocusChanged(hasFocus);
	}
		
	/**
	 * Speed and distance get one decimal and altitude none, e.g. 42.37 shows as 42.4.
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	private void updateGPSboxValuesInfo( float speed, float distance, float altitude){
		TextView v1 = (TextView)findViewById(R.id.topspeedtext);
		v1.setText(String.format("%.1f", speed) + " " +getString(R.string.kmh));
		TextView v2 = (TextView)findViewById(R.id.distancetext);
		v2.setText(String.format("%.1f", distance) + " " + getString(R.string.km));
		TextView v3 = (TextView)findViewById(R.id.altitudetext);
		v3.setText(String.format("%.0f", altitude) + " " + getString(R.string.m));
	}
	
	 /**
	  * Distance is in metres and time in milliseconds, and metres per millisecond times 3600 gives
	  * km/h. For example, 50 m in 4000 ms is 3600*50/4000 = 45 km/h.
	  */
	 private void calculateTopSpeed(Location l1, Location l2) {
			if( l1!=null && l2!=null) {
				float distance = l2.distanceTo(l1);
				float time =  l2.getTime() - l1.getTime();
				float speed = 3600 * distance/time;
				double altitude  = l2.getAltitude() - l1.getAltitude();
					
				SharedPreferences settings = getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
				/*Top speed for the day*/
				float topSpeedForToday = settings.getFloat(Defaults.PREF_TOP_SPEED_TODAY, Defaults.TOP_SPEED_MIN_SPEED);
				// Clamping applies only when a new speed beats the stored one; otherwise the
				// stored value is written back unchanged.
				if( speed>topSpeedForToday ) {
					topSpeedForToday = speed;
					// keep the top speed within 5..180 km/h
					if( topSpeedForToday < Defaults.TOP_SPEED_MIN_SPEED ) topSpeedForToday = Defaults.TOP_SPEED_MIN_SPEED;
					if( topSpeedForToday > Defaults.TOP_SPEED_MAX_SPEED ) topSpeedForToday = Defaults.TOP_SPEED_MAX_SPEED;
				}
				
				
				/* covered distance for the day */
				float totalDistanceForToday = settings.getFloat(Defaults.PREF_DISTANCE_TODAY, 0);
				// Converts metres to km: a 250 m step adds 0.25.
				if(distance>0) totalDistanceForToday += 0.001f * distance;
				
				float totalAltitudeForToday = settings.getFloat(Defaults.PREF_ALTITUDE_TODAY, 0);
				// Only descents count: a fix 30 m lower adds 30, and climbs add nothing, so this
				// stores the day's total drop.
				if(altitude<0) totalAltitudeForToday-=altitude;
				 
				// We need an Editor object to make preference changes.
			    Editor editor = settings.edit();
			    editor.putFloat(Defaults.PREF_TOP_SPEED_TODAY, topSpeedForToday );
			    editor.putFloat(Defaults.PREF_DISTANCE_TODAY, totalDistanceForToday);
			    editor.putFloat(Defaults.PREF_ALTITUDE_TODAY, totalAltitudeForToday);			   
			    // Commit the edits!
			    editor.commit();
			    
				// Refreshes the box with the values just stored.
				updateGPSboxValuesInfo( topSpeedForToday,totalDistanceForToday,totalAltitudeForToday);
			}
		}


	/**
	 * Lists the tracks within TRACK_INFO_MIN_DISTANCE of the marker's track position; nothing is
	 * shown when there is no position or no track in range.
	 */
	private void showNearestTrackInfo(CurrentLocationMarker curPositionMarker) {
		SkiMapPosition pos = curPositionMarker.getSkiMapPosition();
		if(pos!=null){
			List<SkiTrack> neibours = kNNHelper.findNeighbourTracks(pos, map.get_tracks(),Defaults.TRACK_INFO_MIN_DISTANCE);
			if(neibours.size()>0){
				showTrackInfo(new int [] {curPositionMarker.getLeft(),curPositionMarker.getTop()},neibours);
			}
		}
	}

	/**
	 * Builds one row per track with its code, name and a colour swatch, then opens the list at the
	 * given point. Any exception is only printed, and no popup appears.
	 */
	private void showTrackInfo(int[] point,
			List<SkiTrack> neibours) {
		try{
			LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.trackinfo,null,false);			
			for(int i = 0; i < neibours.size();i++){
				SkiTrack track = neibours.get(i);
				View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.trackinfo_item,null);
				TextView tcode = (TextView)v.findViewById(R.id.tcode);
				TextView tname = (TextView)v.findViewById(R.id.tname);
				TextView tcolor = (TextView)v.findViewById(R.id.tcolor);
				
				tcode.setText(track.getCodeNumber());
				tname.setText(track.getName());
				tcolor.setBackgroundColor(track.getColor());
				layout.addView(v);
			}
			if(dialog!=null){dialog.dismiss();}
			dialog = makeDlg(layout,R.style.DialogNoTitle);
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			WMLP.x = point[0];
			WMLP.y = point[1];
			dialog.getWindow().setAttributes(WMLP);
			dialog.show();
		}
		catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * Collects other markers of exactly the same class whose dist2 from this one is below 10.
	 * Tapping or deleting one of several stacked markers therefore acts on all of them.
	 */
	private List<Marker> getNeibourMarkers(Marker marker){
		List<Marker> lst = new ArrayList<Marker>();
		float error = 10;
		for(Marker m : tiledMapView.getMarkersLayer()._markers){
			if((m.getClass() == marker.getClass()) && !m.equals(marker) && 
					kNNHelper.dist2(m.getSkiMapPixelPosition(),marker.getSkiMapPixelPosition())<error){
				lst.add(m);
			}
		}
		return lst;
	}
	
	/**
	 * Asks for confirmation, naming the owner. OK removes this marker and its stacked neighbours
	 * from the layer, and Cancel does nothing.
	 */
	private void deleteMarker(final PositionMarker marker){
		String m = String.format(getResources().getString(R.string.MVC_USERPOINTDELETETITLE),marker.getOwner());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(m)
		       .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					List<Marker> lst = getNeibourMarkers(marker);
					lst.add(marker);
					for(Marker m:lst){
						tiledMapView.getMarkersLayer().delete(m);
					}					
				}        	   
		       })
		       .setNegativeButton(R.string.Cancel, null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds one line of owner and dd/MM/yyyy HH:mm:ss time for the tapped marker, then one per
	 * stacked neighbour, and shows them at the marker.
	 */
	private void showSenderInfo(PositionMarker marker) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String toast_text = new StringBuilder().append(marker.getOwner()).append(" ").append(format.format(new Date(marker.getTimestamp()))).toString();
		List<Marker> lst = getNeibourMarkers(marker);
		for(Marker m : lst){
			toast_text = new StringBuilder().append(toast_text).append("\n").
							append(((PositionMarker)m).getOwner()).append(" ").
							append(format.format(new Date(((PositionMarker)m).getTimestamp()))).toString();
		}
		if(dialog!=null) dialog.dismiss();
		dialog = makeDlg(toast_text,R.style.DialogNoTitle);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.x = marker.getLeft();
		WMLP.y = marker.getTop();
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}
	
	/**
	 * With a stored nickname the callback runs at once, with a null dialog and which set to 0.
	 * Otherwise the user is asked first.
	 */
	private void askForSenderNameIfNotSet(DialogInterface.OnClickListener callback){
		String sender = getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(Defaults.PREF_NIK_NAME,"");		
		if(sender.length()>0){
			if(callback!=null) callback.onClick(null, 0);
		}
		else askForSenderName(callback);		
	}
	
	/**
	 * An empty name closes the dialog without storing it or running the callback, so the pending
	 * send is dropped. Cancel does the same.
	 */
	private void askForSenderName( final DialogInterface.OnClickListener callback){		
		final LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sender_name,null,false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
		       .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					EditText v = (EditText) layout.findViewById(R.id.sender_name);
					String name = v.getText().toString();					
					if(name.length()>0){
						SharedPreferences settings = getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
						Editor editor = settings.edit();
						editor.putString(Defaults.PREF_NIK_NAME, name);
						editor.commit();
						if(callback!=null) callback.onClick(dialog, id);
					}
				}        	   
		       })
		       .setNegativeButton(R.string.Cancel, null);
		AlertDialog alert = builder.create();
		alert.show(); 
	}
	
	/*event handlers*/
	public void backButtonPressed(View v){
		finish();
	}
	 
	/**
	 * Turning location on starts updates, re-adds an existing position marker and feeds the last
	 * known fix at once. If that fix is null, only _currentLocation is cleared. Turning it off
	 * stops updates and removes the marker.
	 */
	public void locateButtonPressed(View v){
		locationServiceActive = !locationServiceActive;
		ImageButton locButton = (ImageButton)findViewById(R.id.locate_button);
		if( locationServiceActive ) {
			
			locButton.setImageResource(R.drawable.locate_on);
			
			_locationHelper.requestingLocationUpdates();
			if(curPositionMarker!=null){
				tiledMapView.addMarker(curPositionMarker);
				if(hasWindowFocus()) tiledMapView.getMarkersLayer().startAnimation();
			}
			
			onLocationUpdate(_locationHelper.getLastKnownLocation());
		}
		else {
			
			locButton.setImageResource(R.drawable.locate);
			
			_locationHelper.stopListeningForUpdates();
			tiledMapView.removeMarker(curPositionMarker);
			
		}
	}
	
	/**
	 * Hands the shared SkiTrackManager, set to this map, to the track list activity as the
	 * ITEM_MANAGER extra.
	 */
	public void tracksButtonPressed(View v){
		Log.d(TAG,"tracksButtonPressed");
		
		Intent intent = new Intent(this, ItemListActivity.class);
		SkiTrackManager trackManager = SkiTrackManager.getInstance();
		trackManager.setSkimap(map);
		intent.putExtra("ITEM_MANAGER", trackManager);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
