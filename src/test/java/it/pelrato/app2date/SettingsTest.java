/*
 * Robolectric tests of the screens reached from the synced menu: settings (area choice, forced
 * update, license), emergency numbers, and posting a comment. setUp builds a menu through
 * TestSupport.syncedMenu, and tearDown stops it and resets shared state. Screens open by clicking
 * menu views and are fetched with TestSupport.next. Settings results reach the menu only through
 * backToMenu, after which each test waits for the menu's sync before checking stored preferences
 * or database rows.
 */
package it.pelrato.app2date;

import static it.pelrato.app2date.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.CommentActivity;
import it.pelrato.app2date.activity.EmergencyActivity;
import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.activity.SettingsActivity;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.manager.EventManager;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Area key passed to the area preference. After the sync it is the stored UC preference, and
	 * the area in the database is titled Val di Fassa.
	 */
	private static final String VDF = "vdf_Wq7cT2nP4k";

	/**
	 * Menu controller built fresh for each test; every screen here is started from it.
	 */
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

	private SettingsActivity openSettings() throws Exception {
		// View id 5 is the menu entry that starts settings; next returns the activity that click
		// started.
		menu.get().findViewById(5).performClick();
		return next(menu.get());
	}

	/** Hands the settings screen's result back to the menu, as Android does when it finishes */
	private void backToMenu(SettingsActivity settings) {
		assertTrue(settings.isFinishing());
		// Pairs the settings screen's result code and intent with the menu's pending
		// start-for-result intent, so the menu can match the result to its request.
		shadowOf(menu.get()).receiveResult(shadowOf(menu.get()).getNextStartedActivityForResult().intent,
				shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	@Test
	public void areasUpdateAndLicense() throws Exception {
		SettingsActivity settings = openSettings();
		// The automatic option comes first, then the two areas; the summary shows the selected
		// area.
		ListPreference areas = (ListPreference) settings.findPreference("areasPref");
		assertArrayEquals(new CharSequence[] { "Automatic area detection", "Madonna di Campiglio", "Val di Fassa" }, areas.getEntries());
		assertEquals("Madonna di Campiglio", areas.getSummary());

		// Calls the change listener directly, as picking a list item would, with the area key as
		// the new value.
		areas.getOnPreferenceChangeListener().onPreferenceChange(areas, VDF);
		backToMenu(settings);
		// Delivering the result makes the menu sync the new area, and the checks below need that
		// sync finished.
		TestSupport.waitForSync(menu.get());
		assertEquals(VDF, menu.get().getSharedPreferences("settingsfileUC", 0).getString("UC", ""));
		assertEquals("Val di Fassa", DbHelper.getInstance().getAreaInfoFromDb().getTitle());

		settings = openSettings();
		areas = (ListPreference) settings.findPreference("areasPref");
		assertEquals("Val di Fassa", areas.getSummary());
		// Clicking the first row opens the area dialog, whose checked row must be index 2, the
		// third entry, Val di Fassa.
		settings.getListView().performItemClick(null, 0, 0);
		assertEquals("current area checked", 2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		// Choosing "0" must bring the app back to TestSupport.UC, the area the menu was first
		// synced with.
		areas.getOnPreferenceChangeListener().onPreferenceChange(areas, "0");
		backToMenu(settings);
		TestSupport.waitForSync(menu.get());
		assertEquals(TestSupport.UC, HttpUtilApp.getInstance().getUC());

		settings = openSettings();
		Preference update = settings.findPreference("updatePref");
		// Stored as the last event update, then expected to be overwritten, which shows the forced
		// update loaded events again despite this stamp.
		String eventStamp = "&ld=20991231000000";
		menu.get().getSharedPreferences("settingsfileUC", 0).edit().putString(TestSupport.UC + "last_date_event_update", eventStamp).commit();
		update.getOnPreferenceClickListener().onPreferenceClick(update);
		// The update click finishes settings with SETTINGS_RESULT_UPDATE, which the menu acts on
		// once backToMenu delivers it.
		assertEquals(MenuActivity.SETTINGS_RESULT_UPDATE, shadowOf(settings).getResultCode());
		backToMenu(settings);
		TestSupport.waitForSync(menu.get());
		assertFalse("forced: loaded again", eventStamp.equals(
				menu.get().getSharedPreferences("settingsfileUC", 0).getString(TestSupport.UC + "last_date_event_update", "")));

		settings = openSettings();
		Preference license = settings.findPreference("licensePref");
		license.getOnPreferenceClickListener().onPreferenceClick(license);
		// Opened from settings, the license is read-only: both boxes are checked and disabled, and
		// the two web views show the terms and the privacy text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox box1 = (CheckBox) dialog.findViewById(R.id.licenseCheckBox1);
		CheckBox box2 = (CheckBox) dialog.findViewById(R.id.licenseCheckBox2);
		assertTrue(box1.isChecked() && !box1.isEnabled() && box2.isChecked() && !box2.isEnabled());
		assertTrue(shadowOf((WebView) dialog.findViewById(R.id.licenseWebView1)).getLastLoadData().data.contains("Terms of use"));
		assertTrue(shadowOf((WebView) dialog.findViewById(R.id.licenseWebView2)).getLastLoadData().data.contains("Privacy"));
		Button close = (Button) dialog.findViewById(R.id.licenseButtonCancel);
		assertEquals("OK", close.getText().toString());
		// Closing the dialog also finishes the settings screen.
		close.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void emergencyNumbers() throws Exception {
		// View id 6 opens the emergency screen.
		menu.get().findViewById(6).performClick();
		EmergencyActivity emergency = next(menu.get());
		int[] buttons = { R.id.but_emg_1, R.id.but_emg_2, R.id.but_emg_3, R.id.but_emg_4, R.id.but_emg_5 };
		// Expected dial URIs in button order. The fifth number differs from the rest because it
		// depends on the area's stored information, as the last check shows.
		String[] numbers = { "tel:118", "tel:113", "tel:115", "tel:803116", "tel:+39 0465 447501" };
		for (int i = 0; i < buttons.length; i++) {
			emergency.findViewById(buttons[i]).performClick();
			Intent dial = shadowOf(emergency).getNextStartedActivity();
			// Each button opens the dialler with the number filled in rather than placing a call.
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals(numbers[i], dial.getDataString());
		}

		// With the area information removed there is no fifth number, so a newly opened screen
		// disables that button.
		DbHelper.getInstance().cleanAreaInfoForArea(TestSupport.UC);
		menu.get().findViewById(6).performClick();
		EmergencyActivity unknown = next(menu.get());
		assertFalse(unknown.findViewById(R.id.but_emg_5).isEnabled());
	}

	@Test
	public void commentOnTwitter() throws Exception {
		// Uses the first highlighted event from the synced data.
		EventItem event = DbHelper.getInstance().getHighlightedEventsFromDB().get(0);
		// The details screen reads the item and its manager from these extras.
		Intent intent = new Intent(menu.get(), ItemDetailsActivity.class)
				.putExtra("ITEM_ATTACHED", event).putExtra("ITEM_MANAGER", EventManager.getInstance());
		ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.wfTwit).performClick();
		CommentActivity comment = next(details);
		assertEquals(event.getTitle(), ((TextView) comment.findViewById(R.id.comItemTitle)).getText().toString());
		assertTrue(((ImageView) comment.findViewById(R.id.comItemIcon)).getDrawable() != null);

		// An empty comment starts no activity.
		comment.findViewById(R.id.postCommentButton).performClick();
		assertNull("nothing to send", shadowOf(comment).getNextStartedActivity());

		((EditText) comment.findViewById(R.id.editComment)).setText("Great race & view");
		comment.findViewById(R.id.postCommentButton).performClick();
		Intent tweet = shadowOf(comment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The text is percent-encoded into the tweet URL: spaces become %20 and & becomes %26, so
		// it cannot split the query.
		assertEquals("https://twitter.com/intent/tweet?text=Great%20race%20%26%20view", tweet.getDataString());
		assertTrue(comment.isFinishing());
	}
}
