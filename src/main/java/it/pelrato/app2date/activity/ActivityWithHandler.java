/*
 * Syncs with the content server one step at a time. tranzaction(n) builds a command URL with the
 * area code, the locale and, unless forced, that step's stored update stamp. It passes the URL to
 * the application's fetch method with a handler message whose what is 1 and whose arg1 is the
 * step. Replies are read on the main looper as what 0 ok, 1 fail and 7 no result. A successful
 * data step stores a new stamp, and the end of a run with progress closes the shared dialog; each
 * reply then reaches handleLoadOk, handleLoadFail or handleLoadNoResult.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import it.pelrato.app2date.ConfigClass;
import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.app2date.util.LocationUtill;
import it.pelrato.skimobile.R;

import java.util.Date;

/**
 * Base of the activities that sync the data with the content server:
 * runs the steps of a sync and hands each result to handleLoadOk,
 * handleLoadFail or handleLoadNoResult.
 */
public abstract class ActivityWithHandler extends Activity {

	private static final String TAG = "ActivityWithHandler";

	/** the settings key of the update stamp of each step (none for the probe) */
	private static final String[] STAMP_KEYS = { null, "last_date_areas_update",
			"last_date_event_update", "last_date_fillial_update", "last_date_act_update",
			"last_date_stat_update", "last_date_webcam_update", "last_date_meteo_update" };

	/**
	 * Static, so every activity of this kind shares one dialog: a step started while it shows
	 * reuses it, and the handler that ends the run dismisses it.
	 */
	protected static ProgressDialog progressDialog;

	protected HttpUtilApp application;
	protected SharedPreferences settings;

	protected int tranzaktionCount = 0;
	protected boolean forcedUpdate = false;
	protected boolean isAuto = false;
	protected boolean isFind = false;

	/**
	 * True from a step started with progress until the run ends, so the end bookkeeping and the
	 * dismissal run once per run.
	 */
	private boolean syncWithProgress = false;

	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "step " + msg.arg1 + " answered " + msg.what);
			// Stamps are kept with the "&ld=" prefix so makeCommandUrl can append them as they
			// are; the value is the reply time as 14 digits, yyyyMMddHHmmss.
			if (msg.what == 0 && msg.arg1 > 0) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(stampKey(msg.arg1), "&ld=" + CommonUtil.formatTimestamp(new Date()));
				editor.commit();
			}
			// A run ends at step 7, the last, whatever its result, or when a probe fails; step 7
			// also stores the sync time under a global key and under one per area code.
			if (syncWithProgress && (msg.arg1 == 7 || (msg.arg1 == 0 && msg.what == 1))) {
				syncWithProgress = false;
				if (msg.arg1 == 7) {
					long now = new Date().getTime();
					SharedPreferences.Editor editor = settings.edit();
					editor.putLong("sinhronization", now);
					editor.putLong(application.getUC() + "sinhronization", now);
					editor.commit();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
			switch (msg.what) {
				case 0: handleLoadOk(); break;
				case 1: handleLoadFail(); break;
				case 7: handleLoadNoResult(); break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (HttpUtilApp) getApplication();
		settings = getSharedPreferences("settingsfileUC", Context.MODE_PRIVATE);
	}

	public abstract void handleLoadOk();

	public abstract void handleLoadFail();

	public abstract void handleLoadNoResult();

	public abstract Context getContext();

	/**
	 * The areas stamp uses one key for every area code; every other step's key starts with the
	 * code, so code "abc" and step 4 give "abclast_date_act_update".
	 */
	private String stampKey(int step) {
		return (step == 1 ? "" : application.getUC()) + STAMP_KEYS[step];
	}

	public void tranzaction(int n) {
		tranzaction(n, true, forcedUpdate);
	}

	/**
	 * Runs step n of a sync: 0 probe, 1 areas, 2 events, 3 operators,
	 * 4 activities, 5 area info, 6 webcams, 7 forecasts.
	 */
	public void tranzaction(int n, boolean showProgress, boolean forced) {
		Log.d(TAG, "tranzaction " + n + " forced: " + forced);
		if (showProgress) {
			syncWithProgress = true;
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.Loading));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
		// An empty stamp asks for all the data; the probe and forced calls always send it.
		String stamp = (n == 0 || forced) ? "" : settings.getString(stampKey(n), "");
		if (n == 0) {
			// One probe goes to each configured port, each with a message whose arg1 is 0, after
			// the port count is given to the application.
			application.setProbeCounter(ConfigClass.ports.length);
			for (String port : ConfigClass.ports) {
				application.getTraffic(handler.obtainMessage(1, 0, 0),
						"http://" + ConfigClass.host + ":" + port + "/probe");
			}
			return;
		}
		Message msg = handler.obtainMessage(1, n, 0);
		switch (n) {
			case 1: application.getAreaItems(msg, makeCommandUrl("areas", stamp)); break;
			case 2: application.getEventItems(msg, makeCommandUrl("events", stamp)); break;
			case 3: application.getOperatorsMain(msg, makeCommandUrl("opers", stamp)); break;
			case 4: application.getActsFull(msg, makeCommandUrl("acts", stamp)); break;
			case 5: application.getAreaInfo(msg, makeCommandUrl("ai", stamp)); break;
			case 6: application.getWebcams(msg, makeCommandUrl("webcams", stamp)); break;
			case 7: application.getMeteoItems(msg, makeCommandUrl("meteo", stamp)); break;
		}
	}

	/**
	 * With command "acts", code "abc" and an empty stamp, the result is the server URL followed by
	 * cmd?c=acts&uc=abc&lang= and the locale.
	 */
	public String makeCommandUrl(String command, String stamp) {
		return ConfigClass.getServerUrl() + "cmd?c=" + command + "&uc=" + application.getUC()
				+ "&lang=" + LocationUtill.getLocale() + stamp;
	}

	/** Takes the last known position, for the automatic area detection. */
	public void initLocationM() {
		isAuto = true;
		isFind = true;
		// The GPS fix is preferred and the network one is the fallback; with neither, the stored
		// coordinates stay as they were.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (loc != null) {
			application.setLatitude(loc.getLatitude());
			application.setLongitude(loc.getLongitude());
		}
	}
}
