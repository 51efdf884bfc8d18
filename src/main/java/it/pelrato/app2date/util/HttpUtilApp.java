/*
 * Downloads area data from a server as JSON and writes it into the local database through
 * DbHelper, running one background thread per request. Each get* method takes an Android Message
 * and a URL. It parses a reply whose "result" field must be "0", clears the current UC's rows,
 * inserts fresh ones and queues image and file keys with FileDownloader. It then sets Message.what
 * to 0, 1 or 7 and sends it. All fetchers share one HttpClient, the current UC and the
 * maxProgress/progress pair that feeds the StartActivity progress dialog, while getTraffic uses
 * probeCounter so that one success or the last failure is reported. onCreate must run before any
 * fetch, since it creates the database helper and the client and restores the saved UC.
 */
package it.pelrato.app2date.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import it.pelrato.app2date.ConfigClass;
import it.pelrato.app2date.activity.StartActivity;
import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.item.AreaItem;
import it.pelrato.app2date.item.AtrackItem;
import it.pelrato.app2date.item.CommentItem;
import it.pelrato.app2date.item.MeteoItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.item.PoligonAreaItem;
import it.pelrato.app2date.item.SpotItem;
import it.pelrato.app2date.item.WebcamItem;
import it.pelrato.app2date.manager.ActManager;
import it.pelrato.app2date.serializ.SerializerClass;
import it.pelrato.app2date.skimap.MapsJsonParser;
import it.pelrato.app2date.skimap.data.model.SkiMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtilApp extends Application {

	/**
	 * Assigned at the end of onCreate, so getInstance yields null until the application has been
	 * created.
	 */
	private static HttpUtilApp instance;
	/**
	 * Lower bound for the maximum passed to the progress dialog; it is also the starting value of
	 * screenWidth and the threshold that getScreenWidth compares against.
	 */
	private static final int MIN_MAX_PROGRESS = 100;
	public static final int START_ACTIVITY = 0;
	public static final int INFO_ACTIVITY = 1;
	public static final int TIMER = 3;

	/**
	 * Short field names read from the server's JSON replies; only KEY_ICON is visible outside this
	 * class.
	 */
	private static final String KEY_ACT_MAJOR = "j";
	private static final String KEY_BUSY = "bz";
	private static final String KEY_CAT_ICON = "ci";
	private static final String KEY_COMMENTS = "cs";
	private static final String KEY_COMMENT_DATE = "d";
	private static final String KEY_COMMENT_MARK = "m";
	private static final String KEY_COMMENT_NEGATIVE = "nt";
	private static final String KEY_COMMENT_POSITIVE = "pt";
	private static final String KEY_COMMENT_USER_NICK = "un";
	private static final String KEY_COMMENT_USER_ORIGIN = "uo";
	private static final String KEY_COMMENT_USER_PROFILE = "up";
	private static final String KEY_COMMENT_VOTE_TOTAL = "vt";
	private static final String KEY_COMMENT_VOTE_YES = "vy";
	private static final String KEY_DESCRIPTION = "dsc";
	private static final String KEY_DIFF = "atd";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_FILE = "f";
	public static final String KEY_ICON = "i";
	private static final String KEY_PIC = "pic";
	private static final String KEY_PIC_LIST = "pl";
	private static final String KEY_PORT_USED = "pu";
	private static final String KEY_RATING = "r";
	private static final String KEY_RESULT = "result";
	private static final String KEY_SEASON = "s";
	private static final String KEY_SITE = "site";
	private static final String KEY_SKIMAP = "sm";
	private static final String KEY_SUBTITLE = "sub";
	private static final String KEY_TEL = "tel";
	private static final String KEY_TITLE = "ttl";
	
	/** X resolution of currently used device */
	private static int screenWidth = MIN_MAX_PROGRESS;

	private static final String TAG = "HttpUtilApp";

	/**
	 * Created in onCreate; every fetcher writes through it from its own worker thread.
	 */
	private DbHelper db;

	/**
	 * One client from HttpClientFactory, shared by all worker threads for their requests.
	 */
	private HttpClient httpClient;

	/**
	 * Static copy of the application context, so code without an Activity can reach preferences
	 * through getAppContext.
	 */
	private static Context context;

	/**
	 * Shared by all fetchers: each adds the number of items it will parse to maxProgress, and
	 * updateProgress adds one to progress per item; only restartProgress zeroes both.
	 */
	private int maxProgress = 0;
	private int progress = 0;

	/**
	 * Current UC, restored from the settingsfileUC preferences in onCreate and used as the key
	 * when clearing and inserting rows for an area.
	 */
	private String UC = "";

	private double longitude = 0;
	private double latitude = 0;
	
	/**
	 * Countdown of pending probe requests.
	 * If < 0 -- a probe has successfully connected.
	 */
	private int probeCounter = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Stored first so that getAppContext already works for anything the following steps call.
		context = getApplicationContext();

		db = DbHelper.getInstanceOrCreate(this);

		// The factory hands back the same client on every call, so this instance shares it with
		// any other caller.
		httpClient = HttpClientFactory.getThreadSafeClient();

		SharedPreferences settings = getSharedPreferences(
				"settingsfileUC", Context.MODE_PRIVATE);
		// Stays empty until a non-empty UC has been saved by setUC under this key.
		UC = settings.getString("UC", "");

		db.getHandle();
		// Assigned last, after the database, client and UC are ready.
		instance = this;
	}

	/**
	 * Downloads event categories on a new thread and replaces the current UC's rows in
	 * events_table. The Message ends with what 0 on success, 7 when the server's result is "2",
	 * and 1 for any other result or any exception; it is sent once, after the try block.
	 */
	public void getEventItems(final Message obtainMessage, final String url_get) {
		Thread thr = new Thread() {
			@Override
			public void run() {
				try {
					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);
					HttpResponse response = httpClient.execute(request);

					// The whole body is read into memory line by line with a separator appended
					// after each line; the separators do not change how the JSON parses.
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());

					// getString throws when the field is absent, which ends in the catch block and
					// reports what 1.
					String result = entries.getString(KEY_RESULT);

					Log.d(TAG, "getEventItems: got: " + sb.length()
							+ " chars, r=" + result);
					if (!result.equals("0")) { // != 0
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						// Existing events for this UC are deleted before parsing; if a later step
						// throws, the deleted rows are not restored and the table keeps only the
						// events inserted before the failure.
						db.cleanEventsForArea(getUC());

						JSONArray categories = entries.getJSONArray("categories");
						// Progress counts one step per category plus one per event, matching the
						// updateProgress calls below; 2 categories with 3 events each add 2 + 6 =
						// 8 to maxProgress.
						maxProgress += categories.length();

						for (int i = 0; i < categories.length(); i++) {
							JSONObject categ = categories.getJSONObject(i);

							String icon_key = categ.getString(KEY_ICON);
							// The icon is queued once per category, and every event row of that
							// category stores the same key.
							FileDownloader.addToQueue(icon_key);

							JSONArray events = categ.getJSONArray("events");
							maxProgress += events.length();

							for (int j = 0; j < events.length(); j++) {

								JSONObject obj = events.getJSONObject(j);

								JSONObject spot = obj.getJSONObject("spot");

								ContentValues cv = new ContentValues();

								cv.put("event_cat_title",
										categ.getString("cat_title"));
								cv.put("event_icon_key", icon_key);

								cv.put("event_title",
										obj.getString("title"));
								cv.put("event_des", obj.getString("desc"));
								cv.put("event_sd", obj.getString("start"));
								cv.put("event_ed", obj.getString("end"));

								cv.put("_event_id", obj.getString("id")); // event
																				// id

								String pic_key = obj.getString(KEY_PIC);
								cv.put("event_pic_key", pic_key);
								FileDownloader.addToQueue(pic_key);

								// The picture links go into a single column as one serialized
								// list, not as separate rows.
								List<String> picList = new ArrayList<String>();
								JSONArray pl = obj.getJSONArray(KEY_PIC_LIST);

								for (int k = 0; k < pl.length(); k++) {

									String link = pl.getString(k);
									picList.add(link);
								}

								cv.put("event_pic_list_key",
										SerializerClass.serializeObject(picList));
								cv.put("event_spot_name",
										spot.getString("name"));
								cv.put("event_spot_addres",
										spot.getString("address"));
								cv.put("event_spot_longitude",
										spot.getString("lon"));
								cv.put("event_spot_latitude",
										spot.getString("lat"));
								cv.put("event_spot_altitude",
										spot.getString("alt"));
								
								cv.put("event_importance",obj.getString("imp"));
								cv.put("event_uc", getUC());

								// The end string is parsed with the Date(String) constructor; an
								// end earlier than now gives a negative difference and marks the
								// event as old. A string that constructor cannot parse throws and
								// fails the whole request.
								boolean old_event = (new Date(obj
										.getString("end")).getTime() - (new Date()
										.getTime())) < 0;

								if (!old_event) { // skip old events
									db.addItemToDB("events_table", cv);
								}

								// Called for kept and skipped events alike, so progress still
								// reaches the count added to maxProgress.
								updateProgress();

							}

							// One more step for the category itself.
							updateProgress();
						}

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					Log.e("Error", e.toString());

					obtainMessage.what = 1;
				}

				obtainMessage.sendToTarget();
			}
		};

		thr.start();

	}

	/**
	 * Synchronized because several worker threads call it; each call adds one step and pushes it
	 * to StartActivity. The maximum shown is never below 100: with maxProgress 40 the dialog gets
	 * 100, with 250 it gets 250.
	 */
	synchronized public void updateProgress() {

		progress++;
		
		
		int maxVisual = Math.max(maxProgress, MIN_MAX_PROGRESS);
		
		StartActivity.updateProgressDialog(progress, maxVisual);
	}

	/**
	 * Downloads operator categories with their operators and stores one ocats_table row per
	 * category, whose ocat_oper column holds the serialized list of OperatorItem objects. Result
	 * handling and the Message codes match getEventItems.
	 */
	public void getOperatorsMain(final Message obtainMessage,
			final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {

					Log.d(TAG, "getOperatorsFull");
					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());
					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						db.cleanOpersForArea(getUC());

						// The ocats value is read as a string and parsed again, so the server may
						// send it either as a JSON array or as a string holding one.
						JSONArray ocats = new JSONArray(
								entries.getString("ocats"));
						maxProgress += ocats.length();

						for (int j = 0; j < ocats.length(); j++) { // operator
																	// category
							JSONObject cjo = ocats.getJSONObject(j);
							String ocat_title = cjo.getString("ocat_title");
							// The filter level must be an int and goes into ocat_filter unchanged.
							int filter_level = cjo.getInt("fl");

							String icon_key = cjo.getString(KEY_ICON);
							FileDownloader.addToQueue(icon_key);

							JSONArray operators = ocats.getJSONObject(j)
									.getJSONArray("operators");

							List<OperatorItem> operatorsList = new ArrayList<OperatorItem>();
							maxProgress += operators.length();
							for (int i = 0; i < operators.length(); i++) {

								OperatorItem operator = new OperatorItem();

								JSONObject object = operators.getJSONObject(i);

								operator.setTitle(object.getString("title"));
								operator.setDescription(object
										.getString("desc"));
								operator.setTown(object.getString("town"));

								operator.setEmail(object
										.getString(KEY_EMAIL));
								operator.setSite(object.getString(KEY_SITE));
								operator.setTel(object.getString(KEY_TEL));

								// A missing rating becomes 0.0 instead of failing the request.
								if (object.has(KEY_RATING)) {
									double rating = object.getDouble(KEY_RATING);
									operator.setRating(rating);
								} else {
									operator.setRating(0.0);
								}

								// Busy days are set only when the array exists and is non-empty;
								// otherwise setBusyDays is never called for this operator.
								if (object.has(KEY_BUSY)) {
									JSONArray busyDays = object.getJSONArray(
											KEY_BUSY);
									if (busyDays.length() > 0) {
										List<String> busyDaysList = new ArrayList<String>();
										for (int k = 0; k < busyDays.length(); k++) {
											busyDaysList.add(
													busyDays.getString(k));
										}
										operator.setBusyDays(busyDaysList);
									}

								}

								String pic_key = object.getString(KEY_PIC);
								operator.setPicKey(pic_key);
								FileDownloader.addToQueue(pic_key);

								JSONArray pl = object
										.getJSONArray(KEY_PIC_LIST);

								for (int k = 0; k < pl.length(); k++) {

									String link = pl.getString(k);
									operator.addPicLink(link);
								}

								operator.setIconKey(icon_key);

								JSONArray spots = object.getJSONArray("spots");
								for (int k = 0; k < spots.length(); k++) {

									SpotItem spotItem = new SpotItem();

									JSONObject spot = spots.getJSONObject(k);
									spotItem.setSpot_name(spot.getString("name"));
									spotItem.setSpot_latitude(spot
											.getString("lat"));
									spotItem.setSpot_longitude(spot
											.getString("lon"));
									spotItem.setSpot_altitude(spot
											.getString("alt"));
									spotItem.setSpot_address(spot
											.getString("address"));

									operator.addSpot(spotItem);
								}

								// Comments are optional. Within each comment, the mark, vote yes
								// and vote total fields are required, while nick, origin, profile
								// and both texts are read through CommonUtil.hasOrNullString.
								if (object.has(KEY_COMMENTS)) {

									JSONArray comments = object.getJSONArray(
											KEY_COMMENTS);
									for (int k = 0; k < comments.length(); k++) {
										CommentItem commentItem = new CommentItem();

										JSONObject commentJO = comments
												.getJSONObject(k);
										commentItem.setMark(commentJO
												.getDouble(
														KEY_COMMENT_MARK));
										String mysqlDateStr = commentJO
												.getString(KEY_COMMENT_DATE);
										if (mysqlDateStr != null) {
											Date date = CommonUtil.parseDateCompact(
													mysqlDateStr);
											commentItem.setDate(date);
										}
										commentItem.setUserNick(
												CommonUtil.hasOrNullString(
														commentJO,
														KEY_COMMENT_USER_NICK));
										commentItem.setUserOrigin(
												CommonUtil.hasOrNullString(
														commentJO,
														KEY_COMMENT_USER_ORIGIN));
										commentItem.setUserProfile(
												CommonUtil.hasOrNullString(
														commentJO,
														KEY_COMMENT_USER_PROFILE));
										commentItem.setPositiveText(
												CommonUtil.hasOrNullString(
														commentJO,
														KEY_COMMENT_POSITIVE));
										commentItem.setNegativeText(
												CommonUtil.hasOrNullString(
														commentJO,
														KEY_COMMENT_NEGATIVE));
										commentItem.setVoteYes(
												commentJO.getInt(
														KEY_COMMENT_VOTE_YES));
										commentItem.setVoteTotal(
												commentJO.getInt(
														KEY_COMMENT_VOTE_TOTAL));
										operator.addComment(commentItem);

									}
								}

								// Each operator adds one progress step, and the category adds one
								// more after its row is inserted.
								operatorsList.add(operator);
								updateProgress();
							} // for operators

							ContentValues cv = new ContentValues();

							cv.put("ocat_icon_key", icon_key);
							cv.put("ocat_title", ocat_title);
							cv.put("ocat_filter", filter_level);

							// The loop index is stored as the order, so categories keep the
							// sequence they had in the reply.
							cv.put("ocat_order", j);

							cv.put("ocat_oper",
									SerializerClass.serializeObject(operatorsList));

							cv.put("ocat_uc", getUC());
							db.addItemToDB("ocats_table", cv);

							updateProgress();
						}

						Log.i(TAG + "-Opers", "Parse OK");

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					Log.w(TAG, "Opers failed: " + e.getMessage());
					e.printStackTrace();
					obtainMessage.what = 1;
				}
				Log.d(TAG, "getOperatorsFull finished: " + obtainMessage);
				obtainMessage.sendToTarget();

			}
		};

		thr.start();
	}

	/**
	 * Downloads the area information object ai and stores it in stat_table as a single serialized
	 * OperatorItem for the current UC, with the same result and Message codes as the other
	 * fetchers.
	 */
	public void getAreaInfo(final Message obtainMessage, final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {

					Log.d(TAG, "getAreaInfo");
					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());
					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						db.cleanAreaInfoForArea(getUC());
						// This request counts as one progress step, matched by the single
						// updateProgress call below.
						maxProgress += 1;

						JSONObject object = entries.getJSONObject("ai");
						OperatorItem operator = new OperatorItem();
						operator.setTitle(object.getString("title"));
						operator.setDescription(object.getString("desc"));
						operator.setTown(object.getString("town"));
						operator.setEmail(object.getString(KEY_EMAIL));
						operator.setSite(object.getString(KEY_SITE));
						operator.setTel(object.getString(KEY_TEL));

						// Unlike the other fields, the icon key is read from the top level of the
						// reply, not from inside ai.
						String icon_key = entries.getString(KEY_ICON);
						operator.setIconKey(icon_key);
						FileDownloader.addToQueue(icon_key);

						String pic_key = object.getString(KEY_PIC);
						operator.setPicKey(pic_key);
						FileDownloader.addToQueue(pic_key);

						JSONArray pl = object.getJSONArray(KEY_PIC_LIST);

						for (int k = 0; k < pl.length(); k++) {

							String link = pl.getString(k);
							operator.addPicLink(link);
						}

						JSONArray spots = object.getJSONArray("spots");
						for (int k = 0; k < spots.length(); k++) { // operator spots

							SpotItem spotItem = new SpotItem();

							JSONObject spot = spots.getJSONObject(k);
							spotItem.setSpot_name(spot.getString("name"));
							spotItem.setSpot_latitude(spot.getString("lat"));
							spotItem.setSpot_longitude(spot.getString("lon"));
							spotItem.setSpot_altitude(spot.getString("alt"));
							spotItem.setSpot_address(spot.getString("address"));

							operator.addSpot(spotItem);
						} // spot loop

						ContentValues cv = new ContentValues();
						cv.put("ai_uc", getUC());
						cv.put("ai_oper",
								SerializerClass.serializeObject(operator));

						db.addItemToDB("stat_table", cv);

						updateProgress();
						Log.i(TAG + "-AI", "Parse OK");

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					// Any exception, including a missing field inside ai, reports what 1, and the
					// rows already removed for this UC stay removed.
					obtainMessage.what = 1;
					e.printStackTrace();

				}

				obtainMessage.sendToTarget();
			}
		};

		thr.start();
	}

	/**
	 * Probes the server. Success is reported as soon as a probe gets a
	 * usable port; failure is reported only when the last pending probe
	 * has failed.
	 */
	public void getTraffic(final Message msg, final String url_get) {
		
		// The caller sets probeCounter to the number of probes before starting them. With 3, a
		// reply with a usable port sends what 0, sets the counter to -1 and still decrements it to
		// -2, so later probes only push it further below zero and never reach 0. If all three
		// fail, the counter goes 3, 2, 1, 0, and only the third failure sends what 1.
		Thread thr = new Thread() {
			public void run() {
				HttpGet request = new HttpGet();
				URI uri;
				try {
					Log.d(TAG, "getTraffic: " + url_get);
					Log.d(TAG, "probeCounter=" + probeCounter);
					uri = new URI(url_get);
					request.setURI(uri);
					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder sb = new StringBuilder();
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line).append(NL);
					}

					in.close();
					
					// The full reply is logged before it is parsed.
					Log.i(TAG + "-RESPONSE", sb.toString());
										
					JSONObject entries = new JSONObject(sb.toString());
					
					//Can receive "pu" param with port-number to use
					if (entries.has(KEY_PORT_USED)) {
						String portStr = entries.getString(KEY_PORT_USED);
						if (portStr != null) {
							// Success is reported only when ConfigClass accepts the port string; a
							// rejected value falls through to the decrement below, just like a
							// reply without pu.
							if (ConfigClass.setActiveServerPort(portStr)) {
								msg.what = 0;
								msg.sendToTarget();
								// Set under the same lock that guards the decrements, after the
								// success message has already been sent.
								synchronized (HttpUtilApp.this) {
									probeCounter = -1;
								}
							}
						}
						
						
					} else { //server version error
						Log.e(TAG, "Cannot find [" + KEY_PORT_USED + "] "
								+ "tag, server version OLD (big problem)");
					}
					
					
					//a reply without a usable port fails as a connection error does
					synchronized (HttpUtilApp.this) {
						probeCounter--;
						if (probeCounter == 0) {
							msg.what = 1;
							msg.sendToTarget();
						}
					}

				} catch (Exception ex) {
					Log.d(TAG, "Connection error for: "
							+ url_get + ": " + ex.getMessage());
					ex.printStackTrace();
					
					//report failure once the last pending probe has failed
					synchronized (HttpUtilApp.this) {
						probeCounter--;
						
						if (probeCounter == 0) {
							msg.what = 1;
							msg.sendToTarget();
						}
					}
					
				}
			}
		};

		thr.start();
		
	}

	/**
	 * Downloads the list of all areas and rebuilds ar_table; unlike the other fetchers, this one
	 * is not scoped to the current UC.
	 */
	public void getAreaItems(final Message obtainMessage, final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {

					Log.d(TAG, "getAreaItems");
					// Collects the parsed AreaItem beans; the list stays local to this thread and
					// is not passed on.
					List<Object> areasList = new ArrayList<Object>();

					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());
					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						// Clears the whole areas table, not just one UC's rows.
						db.resetAreasTable();
						JSONArray areas = new JSONArray(entries.getString(
								"areas"));
						maxProgress += areas.length();

						for (int j = 0; j < areas.length(); j++) {

							JSONObject object = areas.getJSONObject(j);
							AreaItem bean = new AreaItem();

							bean.setTitle(object.getString("title"));
							bean.setUC(object.getString("uc"));

							String logo_key = object.getString("logo1");
							bean.setLogoKey(logo_key);
							FileDownloader.addToQueue(logo_key);

							String bg_key = object.getString("bg");
							bean.setBackgroundKey(bg_key);
							FileDownloader.addToQueue(bg_key);

							// Each polygon is an array of [lat, lon] pairs, with element 0 taken
							// as latitude and element 1 as longitude.
							JSONArray polAr = object.getJSONArray("polygons");

							for (int i = 0; i < polAr.length(); i++) {

								PoligonAreaItem poligon = new PoligonAreaItem();

								JSONArray pol = polAr.getJSONArray(i);
								for (int k = 0; k < pol.length(); k++) {
									JSONArray coord = pol.getJSONArray(k);
									// Going through toString and parseDouble accepts a coordinate
									// sent as a JSON number or as a numeric string; anything else
									// throws and fails the request.
									double lat = Double.parseDouble(coord.get(
											0).toString());
									double lon = Double.parseDouble(coord.get(
											1).toString());
									poligon.addSubPoligon(lat, lon);

								}
								bean.addPoligon(poligon);
							}

							areasList.add(bean);

							ContentValues cv = new ContentValues();
							cv.put("ar_title", bean.getTitle());
							cv.put("ar_logo_key", bean.getLogoKey());
							cv.put("ar_back_key", bean.getBackgroundKey());
							cv.put("ar_uc", bean.getUC());
							cv.put("ar_poligons", bean.getPoligonListB());
							db.addItemToDB("ar_table", cv);

							updateProgress();

						}

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					obtainMessage.what = 1;
				}

				obtainMessage.sendToTarget();
			}
		};

		thr.start();
	}

	/**
	 * Downloads the weather list wl and replaces the current UC's meteo_table rows, one row per
	 * entry.
	 */
	public void getMeteoItems(final Message obtainMessage,
			final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {

					Log.d(TAG, "getMeteoItems");

					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());
					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						db.cleanMeteoForArea(getUC());
						JSONArray wl = new JSONArray(entries.getString("wl"));
						maxProgress += wl.length();

						for (int j = 0; j < wl.length(); j++) {

							JSONObject object = wl.getJSONObject(j);

							MeteoItem bean = new MeteoItem();
							bean.setText(object.getString("msg"));
							bean.setDetails(object.getString("submsg"));
							// pic is read as an int id, not as a FileDownloader key, so nothing is
							// queued for it here.
							bean.setPicId(object.getInt("pic"));

							String mysqlDateStr = object
									.getString(KEY_COMMENT_DATE);
							if (mysqlDateStr != null) {
								Date date = CommonUtil.parseDateCompact(
										mysqlDateStr);
								bean.setDate(date);
							}

							ContentValues cv = new ContentValues();
							cv.put("m_uc", getUC());
							// The date column receives the raw string from the reply; the parsed
							// Date set on the bean is not stored.
							cv.put("m_date", mysqlDateStr);
							cv.put("m_text", bean.getText());
							cv.put("m_details", bean.getDetails());
							cv.put("m_pic", bean.getPicId());

							db.addItemToDB("meteo_table", cv);

							updateProgress();

						}

						obtainMessage.what = 0;
					}

				} catch (Exception e) {
					obtainMessage.what = 1;
				}

				obtainMessage.sendToTarget();
			}
		};

		thr.start();
	}

	/**
	 * Downloads webcam entries from the rl array and replaces the current UC's webcam_table rows,
	 * one row per entry.
	 */
	public void getWebcams(final Message obtainMessage, final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {

					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());
					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						db.cleanWebcamsForArea(getUC());
						JSONArray wa = new JSONArray(entries.getString(
								"rl"));
						maxProgress += wa.length();

						for (int j = 0; j < wa.length(); j++) {

							JSONObject object = wa.getJSONObject(j);

							WebcamItem bean = new WebcamItem();
							bean.setTitle(object.getString(KEY_TITLE));
							bean.setSubtitle(object.getString(KEY_SUBTITLE));
							bean.setPicKey(object.getString(KEY_PIC));

							ContentValues cv = new ContentValues();
							cv.put("wc_uc", getUC());
							cv.put("wc_title", bean.getTitle());
							cv.put("wc_subtitle", bean.getSubtitle());
							// The picture key goes into a column named m_pic, and this method
							// queues no download for it.
							cv.put("m_pic", bean.getPicKey());

							db.addItemToDB("webcam_table", cv);

							updateProgress();

						}

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					obtainMessage.what = 1;
				}

				obtainMessage.sendToTarget();
			}
		};

		thr.start();
	}

	/**
	 * Downloads activity types with their activities and tracks and stores one atypes_table row
	 * per type. Its atype_acts column holds the serialized ActItem list, and each ActItem carries
	 * its own tracks as serialized data.
	 */
	public void getActsFull(final Message obtainMessage, final String url_get) {
		Thread thr = new Thread() {
			public void run() {
				try {
					Log.d(TAG, "getActsFull");
					// Ends up as the last activity flagged with j = 1; if none is flagged it stays
					// null, and null is what reaches ActManager.
					ActItem majorActivity = null;

					HttpGet request = new HttpGet();
					URI uri = new URI(url_get);
					request.setURI(uri);

					HttpResponse response = httpClient.execute(request);

					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");

					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}

					in.close();

					JSONObject entries = new JSONObject(sb.toString());

					String result = entries.getString(KEY_RESULT);
					if (!result.equals("0")) {
						if (result.equals("2")) {
							obtainMessage.what = 7;
						} else {
							obtainMessage.what = 1;
						}
					} else {

						db.cleanActsForArea(getUC());
						JSONArray atypes = new JSONArray(entries.getString("atypes"));
						// Progress counts types, activities and tracks, each matched by one
						// updateProgress call; 2 types with 3 acts each and 4 tracks per act add 2
						// + 6 + 24 = 32 steps.
						maxProgress += atypes.length();

						for (int j = 0; j < atypes.length(); j++) {

							String atypeTitle = atypes.getJSONObject(j).getString(KEY_TITLE);

							JSONArray acts = atypes.getJSONObject(j)
									.getJSONArray("acts");

							List<ActItem> actsList = new ArrayList<ActItem>();
							maxProgress += acts.length();
							for (int i = 0; i < acts.length(); i++) {

								ActItem act = new ActItem();

								JSONObject object = acts.getJSONObject(i);

								act.setTitle(object.getString(KEY_TITLE));
								act.setSubtitle(object.getString(KEY_SUBTITLE));
								act.setSeasonId(object.getInt(KEY_SEASON));

								String icon_key = object.getString(KEY_CAT_ICON);
								act.setIconKey(icon_key);
								FileDownloader.addToQueue(icon_key);

								// Only the value 1 marks the major activity; any other value
								// leaves the act's majority unset.
								if(object.has(KEY_ACT_MAJOR)){
									if (object.getInt(KEY_ACT_MAJOR) == 1) {
										majorActivity = act;
										act.setMajority(object.getInt(KEY_ACT_MAJOR));
									}
								}

								if(object.has(KEY_SKIMAP)){
									// parse the JSON object and set the object skimap
									JSONObject skimapObj = object.getJSONObject(KEY_SKIMAP);

									if(skimapObj != null){
										// The parsed ski map is kept on the act, and when a tile
										// list exists each tile key of its tiled picture is queued
										// for download.
										SkiMap skimap = MapsJsonParser.parseSkimapJson(skimapObj);

										act.setSkimap(skimap);
										if(skimap.getTiledPic() != null && skimap.getTiledPic().getTilesList() != null){
											for (String key : skimap.getTiledPic().getTilesList())
												FileDownloader.addToQueue(key);
										}
									}
								}

								JSONArray tracksJsonArray = object.getJSONArray("tracks");
								List<AtrackItem> atrackList = new ArrayList<AtrackItem>();

								maxProgress += tracksJsonArray.length();

								for (int k = 0; k < tracksJsonArray.length(); k++){
									JSONObject trackObj = tracksJsonArray.getJSONObject(k);

									AtrackItem atrack = new AtrackItem();

									atrack.setTitle(trackObj.getString(KEY_TITLE));
									atrack.setSubtitle(trackObj.getString(KEY_SUBTITLE));
									atrack.setDescription(trackObj.getString(KEY_DESCRIPTION));
									atrack.setDifficulty(trackObj.getInt(
											KEY_DIFF));

									if(trackObj.has(KEY_SITE)){
										String site = trackObj.getString(KEY_SITE);
										atrack.setSite(site);
										Log.d(TAG, "getActsFull: site:" + atrack.getSite());
									}

									Log.d(TAG, "getActsFull: item:" + atrack.getTitle());

									if(trackObj.has(KEY_PIC)){
										String pic_key = trackObj.getString(KEY_PIC);
										atrack.setPicKey(pic_key);
										FileDownloader.addToQueue(pic_key);
									}
									if(trackObj.has(KEY_PIC_LIST)){
										JSONArray pl = trackObj.getJSONArray(KEY_PIC_LIST);

										for (int m = 0; m < pl.length(); m++) {

											String link = pl.getString(m);
											atrack.addPicLink(link);
										}
									}
									// Reassigning icon_key here does not touch the activity's
									// icon, which was already set from the earlier value.
									icon_key = trackObj.getString(KEY_CAT_ICON);
									atrack.setIconKey(icon_key);
									FileDownloader.addToQueue(icon_key);

									// A track without f is stored with no file key; only the log
									// records it.
									if(trackObj.has(KEY_FILE)){
										String file_key = trackObj.getString(KEY_FILE);
										atrack.setFileKey(file_key);
										FileDownloader.addToQueue(file_key);
									}else{
										Log.d(TAG, "Avtivity without file!");
									}

									atrackList.add(atrack);

									updateProgress();
								}

								// Tracks are serialized into the act first, and the act is then
								// serialized again as part of actsList.
								act.setAtrackListData(SerializerClass.serializeObject(atrackList));
								actsList.add(act);

								updateProgress();
							}

							ContentValues cv = new ContentValues();

							cv.put("atype_title", atypeTitle);
							cv.put("atype_acts",
									SerializerClass.serializeObject(actsList));
							cv.put("atype_uc", getUC());
							cv.put("atype_order", j);

							db.addItemToDB("atypes_table", cv);

							updateProgress();
						}

						Log.i(TAG + "-ATYPE", "Parsed OK");

						// Reached only after every type has been parsed and stored, so on failure
						// the ActManager state is left as it was.
						ActManager.getInstance().setMajorAct(majorActivity);

						obtainMessage.what = 0;

					}

				} catch (Exception e) {
					obtainMessage.what = 1;
					e.printStackTrace();

				}
				Log.d(TAG, "getActsFull finished: " + obtainMessage);
				obtainMessage.sendToTarget();
			}
		};

		thr.start();
	}

	/**
	 * Builds a file name from a URL by lower-casing it, deleting "http:", slashes, dots,
	 * backslashes and spaces, then appending ".jpg". For example, "Pics/Sun Set.PNG" gives
	 * "picssunsetpng.jpg". "https:" does not match, so its colon stays, and different inputs such
	 * as "a.b" and "ab" map to the same name.
	 */
	public String generateImageName(String url) {
		String result = url;
		result = result.toLowerCase();

		if (result.contains("http:"))
			result = result.replace("http:", "");
		if (result.contains("/"))
			result = result.replace("/", "");
		if (result.contains("."))
			result = result.replace(".", "");
		if (result.contains("\\"))
			result = result.replace("\\", "");
		if (result.contains(" "))
			result = result.replace(" ", "");

		result += ".jpg";

		return result;
	}

	public void isInternetAvailable(final Handler handler, final int timeout) {

	}

	public DbHelper getDb() {
		return this.db;
	}

	/**
	 * Static and set in onCreate, so it returns null before the application has been created.
	 */
	public static Context getAppContext(){
		return context;
	}

	/**
	 * Adds one step to both counters, so the gap between them is unchanged, and the dialog is not
	 * updated.
	 */
	public void resetProgress() {
		maxProgress++;
		progress++;
	}
	
	/**
	 * Each fetcher only ever adds to maxProgress, so without this call the counts from earlier
	 * batches carry over into the next one.
	 */
	public void restartProgress(){
		maxProgress = 0;
		progress = 0;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getUC() {
		return UC;
	}

	/**
	 * An empty UC is kept in memory but not saved, so the stored value survives and onCreate
	 * restores it on the next start.
	 */
	public void setUC(String uc) {
		if (!"".equals(uc)) {
			SharedPreferences settings = getSharedPreferences(
					"settingsfileUC", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("UC", uc);
			editor.commit();
		}
		this.UC = uc;
	}

	public int getProbeCounter() {
		return probeCounter;
	}

	/**
	 * Must hold the number of probes about to be started with getTraffic; it is written here
	 * without the lock that getTraffic takes.
	 */
	public void setProbeCounter(int probeCounter) {
		this.probeCounter = probeCounter;
	}

	/**
	 * screenWidth starts at 100, and the display is queried while the stored width is 100 or less.
	 * The first width above 100 is cached and returned on every later call, whichever Activity is
	 * passed.
	 */
	public static int getScreenWidth(Activity activity) {
		if (screenWidth < (MIN_MAX_PROGRESS + 1)) {
			Display display = activity.getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth();
		}
		return screenWidth;
	}

	/**
	 * Always removes the two global stamp keys; the UC-prefixed keys below are removed only when
	 * the UC is non-null and non-empty.
	 */
	public void resetAllUpdateStamps() {
		SharedPreferences settings = getAppContext().getSharedPreferences(
				"settingsfileUC", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove("sinhronization");
		editor.remove("last_date_areas_update");

		String uc = this.getUC();
		if (uc != null && uc.length() > 0) {
			editor.remove(this.getUC() + "sinhronization");

		editor.remove(this.getUC()
				+ "last_date_event_update");

		editor.remove(this.getUC()
				+ "last_date_fillial_update");

			editor.remove(this.getUC() + "last_date_act_update");
			editor.remove(this.getUC() + "last_date_stat_update");

			editor.remove(this.getUC() + "last_date_meteo_update");
			editor.remove(this.getUC() + "last_date_webcam_update");
		} else {
			Log.w(TAG, "Cannot remove stamps -- null UC!");
		}
		// commit writes the removals before returning, so the stamps are gone once this method
		// ends.
		editor.commit();
	}

	public static HttpUtilApp getInstance() {
		return instance;
	}

	/**
	 * Holds one process-wide DefaultHttpClient, created lazily on the first request.
	 */
	public static class HttpClientFactory {

		private static DefaultHttpClient client;

		/**
		 * Synchronized so that concurrent first calls create only one client. A plain client is
		 * built first just to borrow its params and scheme registry, and the client kept and
		 * returned uses a ThreadSafeClientConnManager with them, so several worker threads can
		 * execute requests at once.
		 */
		public static synchronized DefaultHttpClient getThreadSafeClient() {

			if (client != null)
				return client;

			client = new DefaultHttpClient();

			// Обеспечиваем потокобезопасность
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(
					params, mgr.getSchemeRegistry()), params);
			return client;

		}

	}

}
