/*
 * Robolectric tests of the ski map screen: tile and track drawing, points of interest, position
 * and meeting-point messages sent by SMS, links that add markers, and the track lists. Every test
 * starts from a synced menu and usually opens the map through the Info entry. Markers are read
 * from the map view's markers layer by reflection. Helpers simulate GPS readings and taps, drain
 * the main looper so the screen reacts, and unpack the SMS chooser intent.
 */
package it.pelrato.app2date;

import static it.pelrato.app2date.TestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.skimap.MarkersLayer;
import it.pelrato.app2date.skimap.SkimapActivity;
import it.pelrato.app2date.skimap.TiledMapView;
import it.pelrato.app2date.skimap.data.cache.AppDataCache;
import it.pelrato.app2date.skimap.data.model.TiledPic;
import it.pelrato.app2date.skimap.markers.CurrentLocationMarker;
import it.pelrato.app2date.skimap.markers.Marker;
import it.pelrato.app2date.skimap.markers.MeetingPositionMarker;
import it.pelrato.app2date.skimap.markers.PositionMarker;
import it.pelrato.app2date.skimap.markers.ServiceMarker;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkimapTest {

	private ActivityController<MenuActivity> menu;

	@Before
	public void setUp() throws Exception {
		menu = TestSupport.syncedMenu();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(menu);
		TestSupport.reset();
	}

	/** Info opens the major activity's ski map */
	private ActivityController<SkimapActivity> openFromInfo() {
		// View id 3 is the Info entry. Robolectric only records the intent it starts, so that
		// intent is replayed into a SkimapActivity built and set up here.
		menu.get().findViewById(3).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		return Robolectric.buildActivity(SkimapActivity.class, intent).setup();
	}

	private static ActivityController<SkimapActivity> openLink(String link) {
		return Robolectric.buildActivity(SkimapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(SkimapActivity map) throws Exception {
		MarkersLayer layer = ((TiledMapView) map.findViewById(R.id.local_map)).getMarkersLayer();
		// Reads the private _markers list by reflection and copies it, so later changes to the
		// layer do not touch the list being iterated.
		return new ArrayList<Marker>((List<Marker>) TestSupport.get(MarkersLayer.class, layer, "_markers"));
	}

	/**
	 * Returns the first marker of the given type, or null when the map has none.
	 */
	private static <T extends Marker> T marker(SkimapActivity map, Class<T> type) throws Exception {
		for (Marker m : markers(map)) {
			if (type.isInstance(m)) {
				return type.cast(m);
			}
		}
		return null;
	}

	private static String dialogText(Dialog dialog) {
		View v = dialog.findViewById(android.R.id.content);
		return allText(v);
	}

	/**
	 * Gathers the text of every TextView depth-first, each followed by a newline: a title and a
	 * subtitle give "title\nsubtitle\n". Other leaf views add nothing.
	 */
	private static String allText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(allText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Delivers one GPS reading through the shadow location manager, then runs the main looper so
	 * listeners handle it before returning.
	 */
	private static void fix(SkimapActivity map, double lat, double lon, double alt, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setAccuracy(10);
		l.setTime(time);
		// Elapsed realtime gets the same offset from now as the time field, so a reading stamped
		// 60 s ahead is also 60 s ahead by elapsed time. Speed then comes out the same whichever
		// clock the code uses.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + (time - System.currentTimeMillis()) * 1000000L);
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap whose finger moves dy pixels down before it lifts */
	private static void tapMap(SkimapActivity map, float x, float y, float dy) {
		View view = map.findViewById(R.id.local_map);
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp; the up point is dy pixels lower, to exercise the
		// tolerance for a finger that moves during a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String smsBody(SkimapActivity map) {
		// The map sends through a chooser wrapping an sms: intent, and the message sits in that
		// intent's sms_body extra.
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms:", sms.getDataString());
		return sms.getStringExtra("sms_body");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapShowsTilesTracksAndPois() throws Exception {
		SkimapActivity map = openFromInfo().get();
		TiledMapView view = (TiledMapView) map.findViewById(R.id.local_map);
		// Draws the map view into a bitmap of its own size so single pixels can be tested.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// the whole map fits the screen: zoom level 8, whose tiles are light blue
		float[] free = { 3000, 3000 };
		((android.graphics.Matrix) TestSupport.get(TiledMapView.class, view, "matrix")).mapPoints(free);
		// OR-ing 0xff000000 forces full alpha, so only the colour is compared.
		assertEquals(Color.rgb(210, 225, 255), bitmap.getPixel((int) free[0], (int) free[1]) | 0xff000000);
		// Spinale Direttissima is red: its first leg, (1024, 1024) to (1229, 1536) on the 4096 px map
		float[] p = { 1126, 1280 };
		((android.graphics.Matrix) TestSupport.get(TiledMapView.class, view, "matrix")).mapPoints(p);
		boolean red = false;
		// Searches a 7x7 box around the point, since the drawn line need not cover the exact
		// centre pixel after scaling.
		for (int dx = -3; dx <= 3; dx++) {
			for (int dy = -3; dy <= 3; dy++) {
				int c = bitmap.getPixel((int) p[0] + dx, (int) p[1] + dy);
				red |= Color.red(c) > 200 && Color.green(c) < 80;
			}
		}
		assertTrue("a red track", red);

		int pois = 0;
		for (Marker m : markers(map)) {
			if (m instanceof ServiceMarker) {
				pois++;
				assertNotNull("default icon", m.getBackground());
			}
		}
		// Exactly two service markers, each drawn with a default icon.
		assertEquals(2, pois);
		marker(map, ServiceMarker.class).performClick();
		assertEquals("Ski school\n", dialogText(ShadowDialog.getLatestDialog()));
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Any latest alert must not be the tiles-not-loaded message.
		assertTrue("tiles are there", latest == null || !map.getString(R.string.MapImagesHaveNotFinishedLoading)
				.equals(String.valueOf(shadowOf(latest).getMessage())));

		// a picture twice as tall as wide has its lower row of tiles drawn too
		view.setTiledPic(new TiledPic("tile_mdc", 2048, 4096, 4));
		// Erased to black before redrawing, so a light-blue pixel can only come from tiles drawn
		// in this pass.
		bitmap.eraseColor(Color.BLACK);
		view.draw(new Canvas(bitmap));
		// (1000, 3000) lies in the lower half of the 2048x4096 picture.
		float[] low = { 1000, 3000 };
		((android.graphics.Matrix) TestSupport.get(TiledMapView.class, view, "matrix")).mapPoints(low);
		assertEquals(Color.rgb(210, 225, 255), bitmap.getPixel((int) low[0], (int) low[1]) | 0xff000000);
	}

	@Test
	public void missingTilesAreSaid() throws Exception {
		// Removing one zoom-8 tile is enough for the map to warn on opening that its images are
		// not all loaded.
		DbHelper.getInstance().removePic("tile_mdc_8_1_1");
		openFromInfo();
		assertEquals(menu.get().getString(R.string.MapImagesHaveNotFinishedLoading),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void locateSendPositionAndGpsBox() throws Exception {
		SkimapActivity map = openFromInfo().get();
		// With no position known, l1 shows the enable-GPS message instead of sending anything.
		map.findViewById(R.id.l1).performClick();
		assertEquals(map.getString(R.string.YourPositionIsUnknownEnableGps),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		map.findViewById(R.id.locate_button).performClick();
		long t = System.currentTimeMillis();
		// Two readings one minute apart; the second is 400 m lower and to the south-east. The
		// speed, distance and altitude drop asserted below come from this pair.
		fix(map, 46.2300, 10.8300, 2100, t);
		fix(map, 46.2205, 10.8395, 1700, t + 60000);
		CurrentLocationMarker me = marker(map, CurrentLocationMarker.class);
		assertNotNull(me);
		int[] px = me.getSkiMapPixelPosition();
		// The marker must sit within 40 px of (1997, 1997) on the map.
		assertTrue("by the Spinale bottom station", Math.abs(px[0] - 1997) < 40 && Math.abs(px[1] - 1997) < 40);

		float[] d = new float[1];
		Location.distanceBetween(46.2300, 10.8300, 46.2205, 10.8395, d);
		SharedPreferences box = map.getSharedPreferences("HpwgPreferences", 0);
		// Speed is km/h from metres per millisecond, 3600 * d / 60000, so 1300 m in a minute gives
		// 78 km/h. Distance is stored in km and the 400 m drop as the top altitude.
		assertEquals(3600 * d[0] / 60000, box.getFloat("TopSpeedToday", 0), 0.01);
		assertEquals(d[0] / 1000, box.getFloat("TopDistanceToday", 0), 0.001);
		assertEquals(400, box.getFloat("TopAltitudeToday", 0), 0.001);
		assertEquals(String.format("%.1f km/h", 3600 * d[0] / 60000), ((TextView) map.findViewById(R.id.topspeedtext)).getText().toString());
		assertEquals("400 m", ((TextView) map.findViewById(R.id.altitudetext)).getText().toString());

		// Tapping the position marker lists nearby tracks as number, then name.
		me.performClick();
		String near = dialogText(ShadowDialog.getLatestDialog());
		assertTrue(near, near.contains("12\nSpinale Direttissima") && near.contains("C3\nCabinovia Spinale"));

		map.findViewById(R.id.l1).performClick();
		// The first send asks for a nickname; confirming it leads to the SMS chooser.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.sender_name)).setText("anna");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String body = smsBody(map);
		// The body carries the position link with area id 7 and ends with the nickname signature.
		assertTrue(body, body.contains("sm://t.it/p?y=") && body.contains("&id=7&") && body.endsWith("s=anna (sent with SkiMobile, skimobile.it)"));
		map.findViewById(R.id.l1).performClick();
		// The second send skips the dialog and goes straight to SMS, since the nickname is now
		// known.
		assertTrue("the nickname is asked once", smsBody(map).contains("sm://t.it/p?"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void meetingPointPlacedByATap() throws Exception {
		// Nickname stored beforehand, so the meeting point is owned by bob without a prompt.
		menu.get().getSharedPreferences("HpwgPreferences", 0).edit().putString("sender_nik_name", "bob").commit();
		SkimapActivity map = openFromInfo().get();
		map.findViewById(R.id.l2).performClick();
		assertEquals(map.getString(R.string.MVC_MEETING_INSTRUCTION) + "\n", dialogText(ShadowDialog.getLatestDialog()));
		// on a screen of density 2 a tap may move 15 pixels
		tapMap(map, 200, 200, 5);
		MeetingPositionMarker meet = marker(map, MeetingPositionMarker.class);
		assertEquals("bob", meet.getOwner());
		String body = smsBody(map);
		// The meeting link lists y before x, both in ski map pixels of the new marker.
		assertTrue(body, body.contains("sm://t.it/m?y=" + meet.getSkiMapPixelPosition()[1] + "&x=" + meet.getSkiMapPixelPosition()[0]));
	}

	@Test
	public void linksAddMarkersThatAreKeptForTheNextVisit() throws Exception {
		long t = System.currentTimeMillis();
		// A p link adds a position marker owned by the name in the s parameter.
		ActivityController<SkimapActivity> first = openLink("sm://t.it/p?y=2000&x=1500&id=7&t=" + t + "&s=carla");
		PositionMarker carla = marker(first.get(), PositionMarker.class);
		assertEquals("carla", carla.getOwner());
		carla.performClick();
		// The marker's dialog text begins with the owner's name.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("carla "));

		// An m link arriving at the running screen through newIntent adds a meeting marker.
		first.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sm://t.it/m?y=900&x=800&id=7&t=" + t + "&s=dino")));
		assertEquals("dino", marker(first.get(), MeetingPositionMarker.class).getOwner());
		// A long click asks to remove the marker; confirming and draining the looper deletes it.
		marker(first.get(), MeetingPositionMarker.class).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(marker(first.get(), MeetingPositionMarker.class));

		// Area id 3 differs from the area shown, 7, so the link is refused with the wrong-area
		// message.
		first.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sm://t.it/p?y=1&x=1&id=3&t=" + t + "&s=eva")));
		assertEquals(first.get().getString(R.string.errWrongAreaMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The screen is fully closed, so the next opening must bring carla's marker back from
		// storage.
		first.pause().stop().destroy();

		SkimapActivity again = openFromInfo().get();
		assertEquals("carla", marker(again, PositionMarker.class).getOwner());

		// a file of another kind in the shared cache folder is not read
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(AppDataCache.generateName("PositionMarker")));
		// A Date is written in place of the stored markers.
		out.writeObject(new Date(t));
		out.close();
		// Opening the map again shows no position marker from that file.
		assertNull(marker(openFromInfo().get(), PositionMarker.class));
	}

	@Test
	public void tracksListPistesAndLifts() throws Exception {
		SkimapActivity map = openFromInfo().get();
		// The tracks button opens a list activity whose first view lists pistes as number and
		// name.
		map.findViewById(R.id.tracks_button).performClick();
		ItemListActivity tracks = TestSupport.next(map);
		assertEquals(Arrays.asList("12 - Spinale Direttissima", "7 - Nambino", "W1 - Passeggiata Spinale"), titles(tracks));
		assertEquals("closed", ((ListableItem) tracks.getListAdapter().getItem(2)).getItemSubtitle());
		// tool_button_2 switches to lifts. W1 appears in both lists, shown closed among pistes and
		// open among lifts.
		tracks.findViewById(R.id.tool_button_2).performClick();
		assertEquals(Arrays.asList("C3 - Cabinovia Spinale", "W1 - Passeggiata Spinale"), titles(tracks));
		assertEquals("open", ((ListableItem) tracks.getListAdapter().getItem(1)).getItemSubtitle());
	}
}
