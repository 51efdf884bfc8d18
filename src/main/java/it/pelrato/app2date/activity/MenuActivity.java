/*
 * Home menu screen of the app. It wires eight image buttons to the list, detail, settings and
 * emergency screens, and rotates highlighted events on a banner every three seconds from a Timer
 * thread, posting each view change through runOnUiThread. On resume it checks the saved locale and
 * the age of the last sync for the current UC, then starts either a full reload with
 * tranzaction(0) or a single meteo step. Loading runs as a chain of steps counted by
 * tranzaktionCount: each load callback calls handleNext, which moves to the next step until step 7
 * and then refreshes the menu. Settings results come back through onActivityResult and trigger
 * either a forced update or an area switch.
 */
package it.pelrato.app2date.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.ActManager;
import it.pelrato.app2date.manager.AreaInfoManager;
import it.pelrato.app2date.manager.EventManager;
import it.pelrato.app2date.manager.OcatManager;
import it.pelrato.app2date.manager.OperManager;
import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.EMTimer;
import it.pelrato.app2date.util.FileDownloader;
import it.pelrato.app2date.util.HeaderStuffSetter;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.app2date.util.ImageQueueListener;
import it.pelrato.app2date.util.ImageQueueRecord;
import it.pelrato.app2date.util.LocationUtill;
import it.pelrato.skimobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As an ImageQueueListener, it has image downloads for the header call back into imageDownloaded.
 */
public class MenuActivity extends ActivityWithHandler 
implements View.OnClickListener, ImageQueueListener {
	
	private static final String TAG = "MenuActivity";
	
	private ImageButton settingsButton, operListButton, actListButton, eventListButton, emergencyButton, infoButton;
	private ImageButton highEventButton, infoFooterButton;
	private ImageView highEventIcon;
	
	/**
	 * Position in listHighlightedEvents of the event on the banner. setTimer advances it before
	 * each display and wraps it to 0 at the end of the list.
	 */
	private int shownEventIndex = 0;
	/**
	 * True until the first onResume, so the last-sync toast shows only that first time.
	 */
	private boolean resume = true;

	public static final String GET_URL = "url";
	/**
	 * Request code for SettingsActivity, matched in onActivityResult; the two SETTINGS_RESULT_
	 * values are the result codes handled there.
	 */
	public static final int SETTINGS_REQUEST_ID = 7;
	public static final int SETTINGS_RESULT_UPDATE = 2;
	public static final int SETTINGS_RESULT_AREA_SWITCH = 3;
	
	/**
	 * Event currently on the banner; onClickHighEvent opens it. It stays null until setTimer has
	 * picked one.
	 */
	private EventItem nextEvent;
	/**
	 * Shared by the timer thread, which refills and sorts it, and resetMenuActivityUI, which
	 * replaces its contents.
	 */
	private List<EventItem> listHighlightedEvents = new ArrayList<EventItem>();
	private Timer highEventTimer;
	private EMTimer emergencyTimer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        this.requestWindowFeature(4096);

        setContentView(R.layout.main);

        highEventButton = (ImageButton)findViewById(R.id.but_high_event);
        // Ids are overwritten with 0 to 7 so that onClick can switch on them directly.
        highEventButton.setId(0);
        highEventButton.setOnClickListener(this);
        
        highEventIcon = (ImageView)findViewById(R.id.icon_high_event);
        
        eventListButton = (ImageButton)findViewById(R.id.but_events);
        eventListButton.setId(1);
        eventListButton.setOnClickListener(this);    
                
        actListButton = (ImageButton)findViewById(R.id.but_acts);
        actListButton.setId(2);
        actListButton.setOnClickListener(this); 
        
        infoButton = (ImageButton)findViewById(R.id.but_info);
        infoButton.setId(3);
        infoButton.setOnClickListener(this);        
        
        operListButton = (ImageButton)findViewById(R.id.but_opers);
        operListButton.setId(4);
        operListButton.setOnClickListener(this);
        
        settingsButton = (ImageButton)findViewById(R.id.but_settings);
        settingsButton.setId(5);
        settingsButton.setOnClickListener(this);        
                
        emergencyButton = (ImageButton)findViewById(R.id.but_emergency);
        emergencyButton.setId(6);
        emergencyButton.setOnClickListener(this);
        
        infoFooterButton = (ImageButton)findViewById(R.id.but_footer_info);
        infoFooterButton.setId(7);
        infoFooterButton.setOnClickListener(this);        
        
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs first, so a locale change starts its forced reload before the staleness checks
		// below.
		checkLocaleChange();
    	
		if (resume) {
	    	// The toast reads the unprefixed sync key, while the staleness check below reads the
	    	// key prefixed with the UC.
	    	String lastUpdate = CommonUtil.formatDateTime(new Date(settings.getLong("sinhronization", 0)));
	    	String updateMsg = getString(R.string.info_toast_update_text) + " " + lastUpdate;
	    	
	    	Toast.makeText(this, updateMsg, Toast.LENGTH_LONG).show();
		}
		
    	resume = false;
    	
        String uc = application.getUC();
        
    	// With a null or empty UC nothing is loaded and only an error is logged.
    	if (uc != null && !"".equals(uc)) {
    		long nowTime = new Date().getTime(); 
    		long lastUpdateTime = 0;
			
    		// A missing key leaves lastUpdateTime at 0, so the elapsed time is huge and a full
    		// reload follows.
    		if (settings.contains(uc + "sinhronization")) { 
    			lastUpdateTime = settings.getLong(uc + "sinhronization", 0);
    		} 

    		// TODO: 48 hours hard-coded update 
    		if (nowTime - lastUpdateTime > 1000 * 60 * 60 * 48) { // 48 hours should force update of all data

				// 48 hours is 172,800,000 ms, which still fits in int arithmetic before it is
				// compared as a long; a stale sync starts an unforced full chain at step 0.
				forcedUpdate = false;
				tranzaction(0);
				
    		} else {
    			// checking if meteo update needed:
    			
    			Log.d(TAG, "Check if meteo update needed...");
    			boolean needUpdateMeteo = false;
    			
    			// Stays 0 when the key is missing or the timestamp fails to parse, which makes the
    			// gap exceed a day and forces a meteo update.
    			long lastMeteoUpdateTime = 0;
    			
    			if (settings.contains(uc + "last_date_meteo_update")) { 
    				String ldStr = settings.getString(uc + "last_date_meteo_update", null);
		    		if (ldStr != null) {
		    			// The first four characters of the stored value are dropped before
		    			// parsing.
		    			ldStr = ldStr.substring(4);
		    		}
    				Date ld = CommonUtil.parseTimestamp(ldStr);
    				if (ld != null) {
    					lastMeteoUpdateTime = ld.getTime(); 
    				}
    				
    			}

    			// 10 min:
    			if (nowTime - lastMeteoUpdateTime < 1000 * 60 * 10) {
    				// Under 10 minutes (600,000 ms) never updates and over 24 hours (86,400,000
    				// ms) always does; in between, the calendar checks below decide.
    				needUpdateMeteo = false;
    			} else if (nowTime - lastMeteoUpdateTime > 1000 * 60 * 60 * 24) { // day
    				needUpdateMeteo = true;
    			} else {
    				
	    			// Example: last update at 07:30 and now 09:00 the same day is 90 minutes, so
	    			// neither bound applies and the day matches, but 7 < 8 <= 9 triggers the
	    			// update; 23:55 to 00:10 updates because the day of month changed.
	    			Calendar lastMeteoCal = Calendar.getInstance();
	    			lastMeteoCal.setTimeInMillis(lastMeteoUpdateTime);
	    			
	    			Calendar nowCal = Calendar.getInstance();
	    			nowCal.setTime(new Date());
	    			
	    			if (lastMeteoCal.get(Calendar.DAY_OF_MONTH) != nowCal.get(Calendar.DAY_OF_MONTH)) {
	    				// update if day changed
	    				needUpdateMeteo = true;
	    			} else if (lastMeteoCal.get(Calendar.HOUR_OF_DAY) < 8 && nowCal.get(Calendar.HOUR_OF_DAY) >= 8) { 
	    				// or hour changed to 8 and above
		    			needUpdateMeteo = true;
	    			} 		    			
    			}

    			Log.d(TAG, "Meteo update needed: " + needUpdateMeteo);    			

    			// Only starts when no chain is running, that is, when the count is 0.
    			if (needUpdateMeteo && tranzaktionCount == 0) {
    				
    				Log.d(TAG, "Force meteo update now");
    				
    				// Setting the count to 7 first makes handleNext see the end of the chain after
    				// this single step. It then resets the count to 0 and refreshes the menu
    				// instead of continuing.
    				tranzaktionCount = 7;
    				tranzaction(7, false, false);
    			} 
    		}
    	} else {
    		Log.e(TAG, "Bad UC: [" + uc + "]");    		
    	}    	
	}
	
	
	@Override
	public void onStart() {
		super.onStart();		

		// Finds the major act before the UI reset; case 3 of onClick reads it through getMajorAct.
		ActManager.getInstance().findMajorAct();
		
    	resetMenuActivityUI();
		highEventIcon.setImageBitmap(null);
		
		// A new Timer is needed on each start because onStop cancels it and a cancelled Timer
		// accepts no new tasks. The task runs at once, then every 3000 ms on the timer's own
		// thread.
		highEventTimer = new Timer();
		
		highEventTimer.schedule(new TimerTask(){
			public void run() {
				setTimer(listHighlightedEvents);
			}
		}, 0,3000); 
	}
	
	
	@Override
	public void onStop() {
		super.onStop();			
		highEventTimer.cancel();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();			
		// Cancelled again here; a second cancel has no effect.
		highEventTimer.cancel();
		if(emergencyTimer!=null)
			emergencyTimer.cancel();
		
		if (isFinishing()) { // a configuration change recreates the menu
			System.gc();
			System.runFinalizersOnExit(true);
			System.exit(0);
		}
	}
	
	/**
	 * Runs on the timer thread and receives the field list, so any refill here changes the shared
	 * field.
	 */
	public void setTimer(List<EventItem> listHighlightedEvents){
		 try
		 {
			 // Clamps the index when the list shrank between ticks.
			 if(listHighlightedEvents.size()>0&&shownEventIndex>=listHighlightedEvents.size()){
				 shownEventIndex = 0;
			 }
			 
			 if (listHighlightedEvents.size() == 0){
				 
				 // An empty list is refilled from the highlighted events, falling back to all
				 // events when there are none.
				 listHighlightedEvents.addAll(application.getDb().getHighlightedEventsFromDB());
				 if(listHighlightedEvents.size()==0)
					 listHighlightedEvents.addAll(application.getDb().getALLEventsFromDB());
			 }
			 if(listHighlightedEvents.size()>0){
				// Sorted by EventItem's natural order on every tick, so the index walks the same
				// order while the contents are unchanged.
				Collections.sort(listHighlightedEvents);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						highEventButton.setEnabled(true);
					}
				});
				
				// Incremented before use, so after starting from index 0 the first event shown is
				// the second one. With 3 events and index 2, it becomes 3 and wraps to 0.
				shownEventIndex++;
				
				if(shownEventIndex>=listHighlightedEvents.size()){
					shownEventIndex = 0;
				}
				
				if(listHighlightedEvents.size()>0){
					nextEvent = listHighlightedEvents.get(shownEventIndex);
					Date date = nextEvent.getStartDate();
				
					// Formats day, full month name, year and 24-hour time in the device's default
					// locale.
					SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm");
					// пишем время на кнопке Новини на головній сторінці
					TextView tvDate = (TextView)this.findViewById(R.id.date_high_event);
					setTextAndTypeFace(tvDate, null, sdf.format(date)) ;
					
					TextView tvTitle = (TextView)this.findViewById(R.id.title_high_event);
					setTextAndTypeFace(tvTitle, null, nextEvent.getTitle());
					
					setImage(highEventIcon, nextEvent.getItemIcon());
				}
				
			}else{
	    		// With no events at all, the banner is disabled and its texts are cleared.
	    		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						highEventButton.setEnabled(false);
					}
				});

				TextView tvDate = (TextView)this.findViewById(R.id.date_high_event);
				setTextAndTypeFace(tvDate, null, "") ;
				TextView tvTitle = (TextView)this.findViewById(R.id.title_high_event);
				setTextAndTypeFace(tvTitle, null, "");
			}
		}
		catch (Exception e) {
			// Exceptions are printed and swallowed, since an uncaught one would end the Timer
			// thread and stop all later ticks.
			e.printStackTrace();
		 }
	}

	
	/**
	 * Posts the text change to the UI thread, so the timer thread can call it.
	 */
	public void setTextAndTypeFace(final TextView tv, final Typeface tf, final String text) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv.setText(text);
			}
		});
	}
	
	
	public void setImage(final ImageView iv, final Bitmap img) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iv.setImageBitmap(img);
			}
		});
	}
	
	
	@Override
    public void onBackPressed() {
		
		Log.i(TAG, "Exit on back");
		
		// Back asks for confirmation. Yes finishes the activity and No only closes the dialog.
		new AlertDialog.Builder(this) 
        .setMessage(R.string.quit_question)
        .setNegativeButton(R.string.No, null)
        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
                MenuActivity.this.finish();
            }   
        })  
        .show();
    }	
	
	
	public void onClickHighEvent(View view) {

		Intent intent = new Intent(this, ItemDetailsActivity.class); 
		intent.putExtra("ITEM_ATTACHED", nextEvent);
		intent.putExtra("ITEM_MANAGER", EventManager.getInstance());
		this.startActivity(intent);		
		resume = false;
	}	
	
	
	// обрабатываем события кликов на кнопки-картинки
    public void onClick(View view) {
    
		// Switches on the ids set in onCreate; any other id finishes the activity.
		switch (view.getId()) {

			case 0:

				onClickHighEvent(view);
	            break;				
				
			case 1: // go to events list
				
				Intent eventListIntent = new Intent(this, ItemListActivity.class);
				eventListIntent.putExtra("ITEM_MANAGER", EventManager.getInstance());
				this.startActivity(eventListIntent);				
	            break;

	        case 2: // go to event acts list
	        	
				Intent actsListIntent = new Intent(this, ItemListActivity.class);
				actsListIntent.putExtra("ITEM_MANAGER", ActManager.getInstance());
				this.startActivity(actsListIntent);				
	            break;
	            
	        case 3: // goto info
	        	
	        	// Info opens the major act if one was found, otherwise the area info operator;
	        	// with neither, the click does nothing.
	        	ActItem mAct = ActManager.getInstance().getMajorAct();
	        	
	        	if (mAct == null) {
	        		OperatorItem areaInfoOper = AreaInfoManager.getAreaInfo(this);
	        		
	        		if (areaInfoOper != null) {
	        		
		        		Intent areaInfoIntent = new Intent(this, ItemDetailsActivity.class); 
		        		areaInfoIntent.putExtra("ITEM_ATTACHED", areaInfoOper);
		        		areaInfoIntent.putExtra("ITEM_MANAGER", OperManager.getInstance());
		        		this.startActivity(areaInfoIntent);	
	        		}
	        		
	        	} else {
	        		ActManager.getInstance().onItemClick(this, mAct);
	        	}
	            break;	            
	            
	        case 4: // to operators list
	        	
				Intent operListIntent = new Intent(this, ItemListActivity.class);
				operListIntent.putExtra("ITEM_MANAGER", OcatManager.getInstance());
				this.startActivity(operListIntent);				
	            break;
	            
	        case 5: // go to settings
	        	
	        	Intent intent = new Intent(this, SettingsActivity.class);
	        	// The outcome returns to onActivityResult under SETTINGS_REQUEST_ID.
	        	startActivityForResult(intent, SETTINGS_REQUEST_ID);
	            break;
	            
	        case 6: // go to emergency screen
	        	
	        	Intent emergencyIntent = new Intent(this, EmergencyActivity.class);
	        	this.startActivity(emergencyIntent);
	        	
	        	Log.d(TAG, "Emergency clicked");	            
	            break;
	            
	        case 7: 
	        	
	        	// Footer info always shows area info and skips the major act check used by case 3.
	        	OperatorItem areaInfoOper = AreaInfoManager.getAreaInfo(this);
	        		
        		if (areaInfoOper != null) {
        		
	        		Intent areaInfoIntent = new Intent(this, ItemDetailsActivity.class); 
	        		areaInfoIntent.putExtra("ITEM_ATTACHED", areaInfoOper);
	        		areaInfoIntent.putExtra("ITEM_MANAGER", OperManager.getInstance());
	        		this.startActivity(areaInfoIntent);	
        		}
	        	
	            break;	            
	            
	        default:
				finish();
	            break;
	    }
    	resume = false;
    }
    

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	   
	    // Only settings results are handled; other request codes, and result codes such as a
	    // cancel, are ignored.
	    switch (requestCode) {
	    	case SETTINGS_REQUEST_ID:
		    	
		    	switch (resultCode) {
		    	
				    case SETTINGS_RESULT_UPDATE:
				    	
				    	// Full reload with forcedUpdate set, starting the chain at step 0.
				    	application.restartProgress();

				    	forcedUpdate = true;
						tranzaction(0);

				    	break;
	
			    	case SETTINGS_RESULT_AREA_SWITCH:
	
				    	// The new UC comes from the "uc" extra of the result intent.
				    	String newUc = intent.getExtras().getString("uc");
				    	switchToArea(newUc);
					    	
				    	break;
		    	}
	
		    break;    	
	    }
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
	
	    // Back is consumed and routed to the confirmation dialog; other keys get the default
	    // handling.
	    boolean result = false;
	    
	    switch (keyCode) {
				
	    	case KeyEvent.KEYCODE_BACK:
	    		onBackPressed(); result = true;
	    		break;
		
	        default:
                result = super.onKeyDown(keyCode, event);
	            break;
	    }
	    
	    return result;
	}


	@Override
	public void handleLoadOk() {
		
		// Automatic area detection runs only after a successful step 0, and only when isAuto is
		// set.
		if (tranzaktionCount == 0) {
			
			if (isAuto) { 
				isFind = false;
				LocationUtill.autoDetectArea(application);
			}
		} 

		handleNext();
	}


	@SuppressWarnings("deprecation")
	@Override
	public void handleLoadFail() {

		Log.w(TAG, "FAIL: " + tranzaktionCount);
		
		// A failure at step 0 shows the dialog without calling handleNext, which ends the chain
		// with the count still 0. Failures at later steps are passed over, so the remaining steps
		// still load.
		if (tranzaktionCount == 0) {

			Log.w(TAG, "Connection problem");			
			
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.app_name)
			.setMessage(R.string.connection_error_dialog)
			.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				
				}
			})
			.show();
			
			resetMenuActivityUI(); 
			
		} else {
			handleNext();
		}
	}


	@Override
	public void handleLoadNoResult() {

		// No result counts as done for this step and moves on like a success.
		Log.i(TAG, "NORES for: " + tranzaktionCount);

		handleNext();
	}  
	
	
	/**
	 * Steps go 0, 1 and so on up to 7, calling tranzaction with each count. When a callback
	 * arrives at 7, the count returns to 0 and the menu is refreshed, so a full reload runs eight
	 * steps.
	 */
	private void handleNext() {
		
		Log.d(TAG, "handleNext:" + tranzaktionCount);
		
		if (tranzaktionCount >= 7) { // all data loaded:
			
			tranzaktionCount = 0;
			
			resetMenuActivityUI();
			
		} else { // continue loading data:
			
			tranzaktionCount++;
			tranzaction(tranzaktionCount);
		}		
	}
	
	
	/**
	 * Refreshes everything derived from loaded data: pending downloads, header logo and meteo, and
	 * the highlighted list that the banner timer reads.
	 */
	public void resetMenuActivityUI(){
		
		FileDownloader.downloadQueue();
	   	
		HeaderStuffSetter.setAreaLogo(this, this);
		HeaderStuffSetter.setAreaMeteo(this);

    	// Clearing and refilling replaces the timer's list contents, so the banner shows the new
    	// events from its next tick.
    	listHighlightedEvents.clear();
    	listHighlightedEvents.addAll(application.getDb().getHighlightedEventsFromDB());
    	
    	int sizeEv = 1;
   	    int sizeOf = 1;
   	    
    	if (sizeEv == 0) {
			eventListButton.setEnabled(false);
		} else {
			eventListButton.setEnabled(true);
		}
    	
    	if (sizeOf == 0) {
			operListButton.setEnabled(false);
		} else {
			operListButton.setEnabled(true);
		}    	
	}
    

	@Override
	public Context getContext() {
		return this;
	}
	
	
	/**
	 * Both branches set a UC, restart progress and start an unforced full reload from step 0.
	 */
	private void switchToArea(String newUc) {
		
    	Log.d("SETTINGS", "Switching to area [" + newUc + "]");
    	
    	if ("0".equalsIgnoreCase(newUc)) { // id 0 maps to a fixed area code
    		application.setUC("mdc_zbc8Y9f3cp8e");
        	application.restartProgress();
        	
			forcedUpdate = false;
			tranzaction(0);

    	} else {
    		
	    	application.setUC(newUc);
	    	
	    	application.restartProgress();
	    	
			forcedUpdate = false;
			tranzaction(0);
    	}
    	// the new area's major act, from the db until the sync renews it
    	ActManager.getInstance().setMajorAct(null);
    	ActManager.getInstance().findMajorAct();
	}
	
	
	@Override
	public void imageDownloaded(String key, ImageQueueRecord iqr) {

		Log.d(TAG, "Image downloaded:" + key);

		// Reapplies the area logo so an image that finished downloading appears in the header.
		HeaderStuffSetter.setAreaLogo(this);
	}
	
	
	// check if the locale changed; if so, reset cached data and reload
    private synchronized boolean checkLocaleChange() {
    	
    	Log.d(TAG, "checkLocaleChange: saved: " + settings.getString("locale", "") + " now: " + LocationUtill.getLocale());
    	
    	// Returns true only when the locale differed and the reset was done.
    	boolean changed = true;
    	
		// On a change, seven cached tables are wiped and the new locale is saved with commit,
		// which writes synchronously. All update stamps are then reset and a forced full reload
		// starts at step 0.
		if (! settings.getString("locale", "").equals(LocationUtill.getLocale())) {
			
	    	application.getDb().resetAreasTable();
	    	application.getDb().resetAreaInfoTable();
	    	application.getDb().resetEventsTable();
	    	application.getDb().resetOpersTable();
	    	application.getDb().resetActsTable();
	    	application.getDb().resetMeteoTable();
	    	application.getDb().resetWebcamsTable();
			
	    	SharedPreferences.Editor editor = settings.edit();
			editor.putString("locale", LocationUtill.getLocale());
			editor.commit();			
			
			HttpUtilApp.getInstance().resetAllUpdateStamps();
			
			forcedUpdate = true;
			tranzaction(0);
			
		} else {
			changed = false;
		}
		
		return changed; 
	}
    
    
}
