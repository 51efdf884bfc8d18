package it.pelrato.app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.util.CommonUtil;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final String UC = TestSupport.UC;
	/**
	 * Each key holds "&ld=" plus a timestamp, which is sent back as ld; ContentServer answers 2
	 * when the content file has not changed since that time.
	 */
	private static final String[] AREA_STAMPS = { "last_date_event_update", "last_date_fillial_update",
			"last_date_act_update", "last_date_stat_update", "last_date_webcam_update", "last_date_meteo_update" };

	private SharedPreferences settings;
	private DbHelper db;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Mode 0 is MODE_PRIVATE.
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("settingsfileUC", 0);
		db = HttpUtilApp.getInstance().getDb();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void firstLaunchLoadsTheAreaAndShowsIt() throws Exception {
		final ActivityController<MenuActivity> menu = TestSupport.launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A first launch shows a ProgressDialog while the sync runs.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// waitForSync polls until tranzaktionCount is 0, the static progressDialog is null and
		// FileDownloader is not running. It polls a second time after 300 ms to catch steps that
		// start late.
		TestSupport.waitForSync(menu.get());
		assertFalse(progress.isShowing());

		assertEquals(2, db.getALLAreasFromDB().size());
		assertEquals("ended events are left out", 4, db.getALLEventsFromDB().size());
		assertEquals(2, db.getHighlightedEventsFromDB().size());
		assertEquals(2, db.getALLOcatsFromDB().size());
		assertEquals(2, db.getAtypesFromDb().size());
		assertEquals("Madonna di Campiglio", db.getAreaInfoFromDb().getTitle());
		assertEquals(2, db.getWebcamsFromDB().size());
		assertEquals(3, db.getAllMeteoFromDB().size());
		// The areas stamp is stored without the UC prefix, unlike the per-area keys.
		assertTrue(settings.getString("last_date_areas_update", "").startsWith("&ld="));
		for (String key : AREA_STAMPS) {
			// substring(4) strips the "&ld=" prefix, so a non-null parse means a well-formed
			// timestamp was stored.
			assertNotNull(key, CommonUtil.parseTimestamp(settings.getString(UC + key, "").substring(4)));
		}
		// Written by the sync's last step; the unknown-area test relies on the same key.
		assertTrue(settings.contains(UC + "sinhronization"));
		for (String key : new String[] { "logo_mdc", "pic_slalom", "icon_food", "tile_mdc_8_1_1", "gps_nordica" }) {
			assertTrue(key, db.containsPic(key));
		}

		assertNotNull(((ImageView) menu.get().findViewById(R.id.imv_logo)).getDrawable());
		assertEquals("Sunny", ((TextView) menu.get().findViewById(R.id.label_meteo)).getText().toString());
		// The highlighted event's title is filled in after the sync, so the main looper is idled
		// until the text appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) menu.get().findViewById(R.id.title_high_event)).getText().length() > 0;
			}
		});
		assertTrue(((TextView) menu.get().findViewById(R.id.date_high_event)).getText().length() > 0);

		// Button 0 is the highlighted event. getNextStartedActivity returns the intent without
		// building the details screen.
		menu.get().findViewById(0).performClick();
		Intent details = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", ((EventItem) details.getSerializableExtra("ITEM_ATTACHED")).getImportance());

		// turning the phone makes the menu anew, on the stored data
		MenuActivity before = menu.get();
		// recreate makes a new instance, as a rotation would, so the meteo label must come from
		// the stored data.
		menu.recreate();
		assertNotSame(before, menu.get());
		assertEquals("Sunny", ((TextView) menu.get().findViewById(R.id.label_meteo)).getText().toString());
		TestSupport.stop(menu);
	}

	@Test
	public void serverDownKeepsTheMenuOnTheStoredData() throws Exception {
		// syncedMenu completes a first sync before the server goes down.
		ActivityController<MenuActivity> menu = TestSupport.syncedMenu();
		TestSupport.stopServer();

		menu.get().findViewById(5).performClick();
		Intent settingsIntent = shadowOf(menu.get()).getNextStartedActivity();
		// Feeding SETTINGS_RESULT_UPDATE back as the settings result starts a sync, which fails
		// against the stopped server and shows an error; the four stored events stay.
		shadowOf(menu.get()).receiveResult(settingsIntent, MenuActivity.SETTINGS_RESULT_UPDATE, null);
		assertNotNull(TestSupport.waitForDialog());
		assertEquals(4, db.getALLEventsFromDB().size());

		menu.get().findViewById(1).performClick();
		Intent list = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), list.getComponent().getClassName());
		TestSupport.stop(menu);
	}

	@Test
	public void laterSyncKeepsUnchangedData() throws Exception {
		TestSupport.stop(TestSupport.syncedMenu());
		// One hour ahead (3600000 ms), so every content file's lastModified is at or before ld and
		// each area command answers 2.
		String stamp = "&ld=" + CommonUtil.formatTimestamp(new Date(new Date().getTime() + 3600000));
		SharedPreferences.Editor editor = settings.edit();
		for (String key : AREA_STAMPS) {
			editor.putString(UC + key, stamp);
		}
		// Set to 0 so the check below can tell that the sync wrote a new value.
		editor.putLong(UC + "sinhronization", 0).commit();

		ActivityController<MenuActivity> menu = TestSupport.launch();
		TestSupport.waitForSync(menu.get());
		for (String key : AREA_STAMPS) {
			assertEquals("answered 2, so not stamped again", stamp, settings.getString(UC + key, ""));
		}
		assertTrue(settings.getLong(UC + "sinhronization", 0) > 0);
		assertEquals(4, db.getALLEventsFromDB().size());
		TestSupport.stop(menu);
	}

	@Test
	public void oldForecastIsRefreshedAlone() throws Exception {
		// The stored locale matches the current language and sinhronization is now, but the meteo
		// stamp dates from 2000, older than any content file, so only the forecast reloads.
		settings.edit().putString("locale", Locale.getDefault().getLanguage())
				.putLong(UC + "sinhronization", new Date().getTime())
				.putString(UC + "last_date_meteo_update", "&ld=20000101000000").commit();

		ActivityController<MenuActivity> menu = TestSupport.launch();
		// A forecast-only refresh shows no progress dialog.
		assertNull("no progress dialog", ShadowDialog.getLatestDialog());
		TestSupport.waitForSync(menu.get());
		assertEquals(3, db.getAllMeteoFromDB().size());
		// No events, because only the forecast step ran on this fresh database.
		assertEquals(0, db.getALLEventsFromDB().size());
		assertNotEquals("&ld=20000101000000", settings.getString(UC + "last_date_meteo_update", ""));
		TestSupport.stop(menu);
	}

	@Test
	public void languageChangeResetsAndReloadsEverything() throws Exception {
		TestSupport.stop(TestSupport.syncedMenu());
		// A future stamp alone would get result 2; the locale change must override it.
		String stamp = "&ld=" + CommonUtil.formatTimestamp(new Date(new Date().getTime() + 3600000));
		settings.edit().putString(UC + "last_date_event_update", stamp).commit();
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.ITALIAN);
		try {
			ActivityController<MenuActivity> menu = TestSupport.launch();
			TestSupport.waitForSync(menu.get());
			assertEquals("it", settings.getString("locale", ""));
			assertNotEquals("forced: loaded again and stamped anew", stamp, settings.getString(UC + "last_date_event_update", ""));
			assertEquals(4, db.getALLEventsFromDB().size());
			TestSupport.stop(menu);
		} finally {
			// Restored in finally so later tests keep the JVM's original locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void unknownAreaFailsEachStepAndGoesOn() throws Exception {
		// The stored area and HttpUtilApp's UC both name an area with no content folder, so every
		// per-area command gets result 1, while areas.json still loads.
		settings.edit().putString("UC", "nowhere_0000").commit();
		HttpUtilApp.getInstance().setUC("nowhere_0000");
		ActivityController<MenuActivity> menu = TestSupport.launch();
		TestSupport.waitForSync(menu.get());
		assertEquals(2, db.getALLAreasFromDB().size());
		assertEquals(0, db.getALLEventsFromDB().size());
		// A failed step writes no stamp for its area.
		assertFalse(settings.contains("nowhere_0000last_date_event_update"));
		assertTrue("the sync reached its last step", settings.contains("nowhere_0000sinhronization"));
		TestSupport.stop(menu);
	}
}
