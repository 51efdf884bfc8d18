/*
 * Robolectric tests that open the app's lists and details from the menu controller that
 * TestSupport.syncedMenu returns, then check rows, filter buttons, detail buttons and the intents
 * these start. Screens are reached by clicking a view and taking the activity that
 * TestSupport.next gives. Dialogs are confirmed and the main looper idled before intents are read.
 * Tests that rely on background downloads poll a condition with TestSupport.waitFor. Each test
 * begins from a fresh synced menu, and tearDown stops it and resets TestSupport.
 */
package it.pelrato.app2date;

import static it.pelrato.app2date.TestSupport.click;
import static it.pelrato.app2date.TestSupport.next;
import static it.pelrato.app2date.TestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.activity.MapGoogleActivity;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.activity.PicGalleryActivity;
import it.pelrato.app2date.activity.PicGallerySimpleActivity;
import it.pelrato.app2date.activity.WebcamActivity;
import it.pelrato.app2date.item.AtrackItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.skimap.SkimapActivity;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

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

	/**
	 * Menu buttons are found by plain numeric ids such as 1, 2 and 4, not by R.id constants.
	 */
	private ItemListActivity fromMenu(int button) throws Exception {
		menu.get().findViewById(button).performClick();
		return next(menu.get());
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper lets anything the OK click posted run before the test reads what it
	 * started.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventsListFiltersAndDetails() throws Exception {
		// Five rows with "Events" first; tool buttons 1 and 2 narrow the list to 3 and 4 rows, and
		// button 3 brings back all 5.
		ItemListActivity list = fromMenu(1);
		assertEquals("Events", titles(list).get(0));
		assertEquals(5, titles(list).size());
		tap(list, R.id.tool_button_1);
		assertEquals(3, titles(list).size());
		tap(list, R.id.tool_button_2);
		assertEquals(4, titles(list).size());
		tap(list, R.id.tool_button_3);
		assertEquals(5, titles(list).size());

		EventItem slalom = (EventItem) list.getListAdapter().getItem(3);
		assertEquals("3Tre Slalom", slalom.getTitle());
		click(list, slalom.getItemTitle());
		ItemDetailsActivity details = next(list);
		assertEquals(slalom.getItemTitle(), text(details, R.id.itemDetailsTitle));
		assertEquals("3Tre Slalom", text(details, R.id.itemDetailsSubtitle));
		assertTrue(text(details, R.id.itemDetailsDescription).startsWith("Night slalom"));
		assertNotNull(((ImageView) details.findViewById(R.id.itemDetailsPic)).getDrawable());
		assertEquals(View.VISIBLE, details.findViewById(R.id.itemDetailsGalleryIcon).getVisibility());

		// Adding to the calendar first asks for confirmation; the edit intent then carries the
		// event's start and end in milliseconds, its title and its location.
		tap(details, R.id.wfCalendarAdd);
		confirm();
		Intent calendar = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals(slalom.getStartDate().getTime(), calendar.getLongExtra("beginTime", 0));
		assertEquals(slalom.getEndDate().getTime(), calendar.getLongExtra("endTime", 0));
		assertEquals("3Tre Slalom", calendar.getStringExtra("title"));
		assertEquals("Via Miramonti", calendar.getStringExtra("eventLocation"));

		tap(details, R.id.wfMap);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MapGoogleActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("3Tre Slalom", ((EventItem) map.getSerializableExtra("ITEM_ATTACHED")).getTitle());

		tap(details, R.id.itemDetailsPic);
		final PicGallerySimpleActivity gallery = next(details);
		// Gallery buttons have ids 1 and 2. On the first of two pictures the previous button's
		// parent is hidden; after moving to the second, it shows and the next button's parent
		// hides.
		assertEquals("1/2", text(gallery, R.id.gall_txt));
		// a gallery button's word hides with it
		View prev = (View) gallery.findViewById(1).getParent();
		assertEquals(View.INVISIBLE, prev.getVisibility());
		gallery.findViewById(2).performClick();
		assertEquals("2/2", text(gallery, R.id.gall_txt));
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.INVISIBLE, ((View) gallery.findViewById(2).getParent()).getVisibility());
		// The second picture is fetched in the background, so the test polls until it is in the
		// pic table and shown as a bitmap 64 pixels wide.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DbHelper.getInstance().containsPic("pic_slalom_2")
						&& ((ImageView) gallery.findViewById(R.id.gall_img)).getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.gall_img)).getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		gallery.findViewById(1).performClick();
		assertEquals("1/2", text(gallery, R.id.gall_txt));

		// the concert hall has no coordinates: its details have no map button
		EventItem concert = (EventItem) list.getListAdapter().getItem(list.getListAdapter().getCount() - 2);
		assertEquals("Alpine concert", concert.getTitle());
		click(list, concert.getItemTitle());
		assertNull(next(list).findViewById(R.id.wfMap));
	}

	@Test
	public void activitiesBySeasonTracksAndSkimap() throws Exception {
		// The full list has the headers Ski and Summer with their activities. Button 1 drops
		// Hiking and button 2 drops Downhill ski and Cross-country, while both keep the headers;
		// button 3 restores all rows.
		ItemListActivity list = fromMenu(2);
		assertEquals(Arrays.asList("Ski", "Downhill ski", "Cross-country", "Summer", "Hiking", "Nordic walking"), titles(list));
		tap(list, R.id.tool_button_1);
		assertEquals(Arrays.asList("Ski", "Downhill ski", "Cross-country", "Summer", "Nordic walking"), titles(list));
		tap(list, R.id.tool_button_2);
		assertEquals(Arrays.asList("Ski", "Summer", "Hiking", "Nordic walking"), titles(list));
		tap(list, R.id.tool_button_3);

		// Downhill ski opens the skimap with its attachment, while Cross-country opens a list of
		// its tracks.
		click(list, "Downhill ski");
		Intent skimap = shadowOf(list).getNextStartedActivity();
		assertEquals(SkimapActivity.class.getName(), skimap.getComponent().getClassName());
		assertNotNull(skimap.getSerializableExtra(SkimapActivity.SKIMAP_ATTACH));

		click(list, "Cross-country");
		ItemListActivity tracks = next(list);
		assertEquals(Arrays.asList("Anello Malga Ritort", "Pista Nordica"), titles(tracks));
		// Button 2 reverses the two tracks, putting Pista Nordica first.
		tap(tracks, R.id.tool_button_2);
		assertEquals(Arrays.asList("Pista Nordica", "Anello Malga Ritort"), titles(tracks));

		click(tracks, "Pista Nordica");
		ItemDetailsActivity details = next(tracks);
		assertEquals("Pista Nordica", text(details, R.id.itemDetailsTitle));
		// The track's map receives the track item itself, checked by its file key.
		tap(details, R.id.wfMap);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MapGoogleActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("gps_nordica", ((AtrackItem) map.getSerializableExtra("ITEM_ATTACHED")).getFileKey());
	}

	@Test
	public void infoOpensTheMajorActivityAndFooterTheAreaInfo() throws Exception {
		// Button 3 opens the skimap in the default area, and the footer, id 7, opens the area's
		// info, which has no rating button.
		menu.get().findViewById(3).performClick();
		Intent major = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(SkimapActivity.class.getName(), major.getComponent().getClassName());

		menu.get().findViewById(7).performClick();
		ItemDetailsActivity info = next(menu.get());
		assertEquals("Madonna di Campiglio", text(info, R.id.itemDetailsTitle));
		assertNull("no rating for the area", info.findViewById(R.id.wfRating));

		// In this area button 3 opens the area info details instead of a skimap.
		switchTo("vdf_Wq7cT2nP4k");
		menu.get().findViewById(3).performClick();
		ItemDetailsActivity areaInfo = next(menu.get());
		assertEquals("no major activity there", "Val di Fassa", text(areaInfo, R.id.itemDetailsTitle));

		// The acts stamp is read before switching back and compared after, so the test fails if
		// that sync writes a new acts stamp.
		String actsStamp = TestSupport.UC + "last_date_act_update";
		String stamp = menu.get().getSharedPreferences("settingsfileUC", 0).getString(actsStamp, null);
		switchTo(TestSupport.UC);
		assertEquals("acts unchanged", stamp, menu.get().getSharedPreferences("settingsfileUC", 0).getString(actsStamp, null));
		menu.get().findViewById(3).performClick();
		assertEquals(SkimapActivity.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());

		// An area code with neither a major activity nor area info makes button 3 start nothing.
		switchTo("xyz_no_content");
		menu.get().findViewById(3).performClick();
		assertNull("no major activity nor area info", shadowOf(menu.get()).getNextStartedActivity());
	}

	/**
	 * Clicks settings (id 5), answers its started intent with the area-switch result carrying the
	 * new code, then waits through TestSupport.waitForSync.
	 */
	private void switchTo(String uc) throws Exception {
		menu.get().findViewById(5).performClick();
		shadowOf(menu.get()).receiveResult(shadowOf(menu.get()).getNextStartedActivity(),
				MenuActivity.SETTINGS_RESULT_AREA_SWITCH, new Intent().putExtra("uc", uc));
		TestSupport.waitForSync(menu.get());
	}

	@Test
	public void operatorsByCategoryAndTheirFunctions() throws Exception {
		// Three categories, and the third's subtitle counts its two operators. Buttons 1 and 2
		// keep Recommended together with Restaurants or with Hotels, and button 3 restores all
		// three.
		ItemListActivity cats = fromMenu(4);
		assertEquals(Arrays.asList("Recommended", "Restaurants", "Hotels"), titles(cats));
		assertEquals("2 operators", ((ListableItem) cats.getListAdapter().getItem(2)).getItemSubtitle());
		tap(cats, R.id.tool_button_1);
		assertEquals(Arrays.asList("Recommended", "Restaurants"), titles(cats));
		tap(cats, R.id.tool_button_2);
		assertEquals(Arrays.asList("Recommended", "Hotels"), titles(cats));
		tap(cats, R.id.tool_button_3);

		click(cats, "Hotels");
		ItemListActivity hotels = next(cats);
		assertEquals(Arrays.asList("Garni Aurora", "Hotel Bellavista"), titles(hotels));
		tap(hotels, R.id.tool_button_2);
		assertEquals(Arrays.asList("Hotel Bellavista", "Garni Aurora"), titles(hotels));
		click(hotels, "Hotel Bellavista");
		ItemDetailsActivity hotel = next(hotels);
		// The busy calendar button starts an intent with a calendar date type, and the site button
		// opens the hotel's address as given.
		tap(hotel, R.id.wfBusyCal);
		Intent busy = shadowOf(hotel).getNextStartedActivity();
		assertEquals("vnd.android.cursor.dir/vnd.exina.android.calendar.date", busy.getType());
		tap(hotel, R.id.wfSite);
		assertEquals("https://bellavista.example", shadowOf(hotel).getNextStartedActivity().getDataString());

		click(cats, "Restaurants");
		ItemListActivity restaurants = next(cats);
		click(restaurants, "Rifugio Graffer");
		ItemDetailsActivity hut = next(restaurants);
		// The hut has none of these buttons but still has a map.
		for (int id : new int[] { R.id.wfEmail, R.id.wfSite, R.id.wfTel, R.id.wfRating, R.id.wfBusyCal }) {
			assertNull(hut.findViewById(id));
		}
		assertNotNull(hut.findViewById(R.id.wfMap));

		click(restaurants, "Stube Hermitage");
		ItemDetailsActivity stube = next(restaurants);
		assertNull(stube.findViewById(R.id.wfBusyCal));
		// The mail intent puts the app name before the operator in the subject; the phone call
		// needs confirmation before ACTION_CALL starts.
		tap(stube, R.id.wfEmail);
		Intent mail = shadowOf(stube).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("SkiMobile: Stube Hermitage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("info@stube.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tap(stube, R.id.wfSite);
		assertEquals("http://www.stube.example", shadowOf(stube).getNextStartedActivity().getDataString());
		tap(stube, R.id.wfTel);
		confirm();
		Intent call = shadowOf(stube).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+39 0465 441558", call.getDataString());
		tap(stube, R.id.wfMap);
		assertEquals(MapGoogleActivity.class.getName(), shadowOf(stube).getNextStartedActivity().getComponent().getClassName());

		// The rating button shows a bitmap and opens the comments, titled by author and town.
		assertTrue(((ImageView) stube.findViewById(R.id.wfRating)).getDrawable() instanceof BitmapDrawable);
		tap(stube, R.id.wfRating);
		ItemListActivity comments = next(stube);
		assertEquals(Arrays.asList("anna (Milano)", "marco (Trento)"), titles(comments));
		click(comments, "anna (Milano)");
		ItemDetailsActivity comment = next(comments);
		// The comment's subtitle is a date in dd/MM/yyyy, and its description joins the good and
		// bad points, each followed by a blank line.
		assertTrue(text(comment, R.id.itemDetailsSubtitle).matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals("(+): Great canederli\n\n(-): A bit crowded\n\n", text(comment, R.id.itemDetailsDescription));
	}

	@Test
	public void forecastsWebcamsAndAWebcamImage() throws Exception {
		menu.get().findViewById(R.id.fl_meteo).performClick();
		ItemListActivity meteo = next(menu.get());
		// Three forecast rows; row 1 has the subtitle Sunny and an icon.
		assertEquals(3, titles(meteo).size());
		assertEquals("Sunny", ((ListableItem) meteo.getListAdapter().getItem(1)).getItemSubtitle());
		assertNotNull(((ListableItem) meteo.getListAdapter().getItem(1)).getItemIcon());

		// Button 2 lists Groste and Spinale, and a row there opens a WebcamActivity.
		tap(meteo, R.id.tool_button_2);
		assertEquals(Arrays.asList("Groste", "Spinale"), titles(meteo));
		click(meteo, "Spinale");
		final WebcamActivity webcam = next(meteo);
		// The image loads in the background; it must reach 64 pixels wide on screen while its key
		// stays out of the pic table.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) ((ImageView) webcam.findViewById(R.id.gall_img)).getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		assertTrue("not stored", !DbHelper.getInstance().containsPic("webcam_spinale"));
	}

	@Test
	public void picGalleryShowsTheItemsPictures() throws Exception {
		// The first operator of the first category is passed straight to the gallery, without
		// going through its details.
		OperatorItem stube = DbHelper.getInstance().getALLOcatsFromDB().get(0).getOperatorList().get(0);
		Intent intent = new Intent(menu.get(), PicGalleryActivity.class).putExtra("ITEM_ATTACHED", stube);
		final PicGalleryActivity gallery = Robolectric.buildActivity(PicGalleryActivity.class, intent).setup().get();
		// Polls until the title reads 1/2 and the second picture is stored; the gallery must then
		// hold both pictures.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(gallery, R.id.gall_title).equals("1/2") && DbHelper.getInstance().containsPic("pic_stube_2");
			}
		});
		assertEquals(2, ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
	}
}
