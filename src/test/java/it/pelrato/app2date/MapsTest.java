/*
 * Robolectric tests of the map screen reached from an item's details: markers per spot, centring
 * and zoom, balloons, the area's places, a drawn GPS track, satellite mode and a location fix.
 * openMap builds a details activity with the item and its manager, clicks its map button and takes
 * the map activity that starts. Helpers find an overlay by type and check that a point projects
 * inside the map view. Each test starts from a synced menu, and tearDown stops it and resets
 * TestSupport.
 */
package it.pelrato.app2date;

import static it.pelrato.app2date.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.MapGoogleActivity;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.googlemap.MapLocation;
import it.pelrato.app2date.googlemap.MapLocationViewer;
import it.pelrato.app2date.googlemap.MapTrackOverlay;
import it.pelrato.app2date.googlemap.balloons.MyItemizedOverlay;
import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.ItemManager;
import it.pelrato.app2date.manager.EventManager;
import it.pelrato.app2date.manager.AtrackManager;
import it.pelrato.app2date.manager.OperManager;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	private ActivityController<MenuActivity> menu;
	private DbHelper db;

	@Before
	public void setUp() throws Exception {
		menu = TestSupport.syncedMenu();
		db = DbHelper.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.stop(menu);
		TestSupport.reset();
	}

	/** Opens the item's details, then its map */
	private MapGoogleActivity openMap(DetailableItem item, ItemManager manager) throws Exception {
		// The manager goes in as Serializable, so putExtra takes that overload; a manager that is
		// not Serializable fails this cast.
		Intent intent = new Intent(menu.get(), ItemDetailsActivity.class)
				.putExtra("ITEM_ATTACHED", item).putExtra("ITEM_MANAGER", (java.io.Serializable) manager);
		ItemDetailsActivity details = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.wfMap).performClick();
		return next(details);
	}

	private static MapView mapView(MapGoogleActivity map) {
		return ((MapLocationViewer) map.findViewById(R.id.map_location_viewer)).getMapView();
	}

	/**
	 * Returns the first overlay of the type in the map's overlay list, or null when there is none;
	 * tests use null to mean no marker layer at all.
	 */
	private static <T> T overlay(MapView view, Class<T> type) {
		for (Overlay o : view.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	/**
	 * Edges count as inside, so a point whose x equals the width passes.
	 */
	private static void assertOnScreen(MapView view, GeoPoint p) {
		Point px = view.getProjection().toPixels(p, null);
		assertTrue(px + " in " + view.getWidth() + "x" + view.getHeight(),
				px.x >= 0 && px.y >= 0 && px.x <= view.getWidth() && px.y <= view.getHeight());
	}

	private OperatorItem operator(int category, int index) {
		// The indexes follow the order in which the database returns categories and their
		// operators.
		return db.getALLOcatsFromDB().get(category).getOperatorList().get(index);
	}

	@Test
	public void operatorMapHasAMarkerPerSpot() throws Exception {
		// Rifugio Graffer has two spots, so it gets two markers, both on screen at a zoom above
		// 10.
		OperatorItem hut = operator(0, 1);
		assertEquals("Rifugio Graffer", hut.getTitle());
		MapView view = mapView(openMap(hut, OperManager.getInstance()));
		MyItemizedOverlay markers = overlay(view, MyItemizedOverlay.class);
		assertEquals(2, markers.size());
		assertTrue(view.getZoomLevel() > 10);
		assertOnScreen(view, markers.getItem(0).getPoint());
		assertOnScreen(view, markers.getItem(1).getPoint());
	}

	@Test
	public void eventMapShowsItsSpotAndItsBalloon() throws Exception {
		// A single event spot, with the map centred on its latitude.
		MapView view = mapView(openMap(db.getHighlightedEventsFromDB().get(0), EventManager.getInstance()));
		MyItemizedOverlay markers = overlay(view, MyItemizedOverlay.class);
		assertEquals(1, markers.size());
		GeoPoint spot = markers.getItem(0).getPoint();
		assertEquals(spot.getLatitudeE6(), view.getMapCenter().getLatitudeE6());

		Point px = view.getProjection().toPixels(spot, null);
		// A down and an up at the same instant, 5 pixels above the marker's point, make one tap
		// that opens the balloon.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px.x, px.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px.x, px.y - 5, 0));
		TextView title = (TextView) view.findViewById(R.id.balloon_item_title);
		assertEquals(markers.getItem(0).getTitle(), title.getText().toString());
		assertEquals(markers.getItem(0).getSnippet(),
				((TextView) view.findViewById(R.id.balloon_item_snippet)).getText().toString());
		// The balloon is the title's grandparent; its close button sets it GONE, not just
		// INVISIBLE.
		View balloon = (View) title.getParent().getParent();
		assertEquals(View.VISIBLE, balloon.getVisibility());
		view.findViewById(R.id.close_img_button).performClick();
		assertEquals(View.GONE, balloon.getVisibility());

		// coordinates written with a decimal comma are no place on the map
		EventItem event = db.getHighlightedEventsFromDB().get(0);
		// With latitude "46,219" the map gets no marker overlay at all, rather than an empty one.
		event.setSpot_latitude("46,219");
		assertNull(overlay(mapView(openMap(event, EventManager.getInstance())), MyItemizedOverlay.class));
	}

	@Test
	public void mapWithoutAnItemShowsTheAreasPlaces() throws Exception {
		Intent intent = new Intent(menu.get(), MapGoogleActivity.class).putExtra("from", "menu");
		// closed before its places are loaded
		Robolectric.buildActivity(MapGoogleActivity.class, intent).setup().pause().stop().destroy();

		MapGoogleActivity map = Robolectric.buildActivity(MapGoogleActivity.class, intent).setup().get();
		MapLocationViewer viewer = (MapLocationViewer) map.findViewById(R.id.map_location_viewer);
		viewer.getMapView().draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		List<String> places = new ArrayList<String>();
		for (MapLocation location : viewer.getMapLocations()) {
			places.add(location.getName());
		}
		assertTrue(places.toString(), places.contains("Canalone Miramonti") && places.contains("Spinale"));
		assertFalse("the concert hall has no coordinates", places.contains("PalaCampiglio"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trackMapDrawsTheGpsTrack() throws Exception {
		ActItem crossCountry = db.getAtypesFromDb().get(0).getActList().get(1);
		MapView view = mapView(openMap(crossCountry.getAtrackList().get(0), AtrackManager.getInstance()));
		assertNotNull(overlay(view, MapTrackOverlay.class));
		MyItemizedOverlay waypoints = overlay(view, MyItemizedOverlay.class);
		// Two waypoint markers, the first titled as the track's start, and two given track points
		// must be on screen.
		assertEquals(2, waypoints.size());
		assertEquals("Pista Nordica start", waypoints.getItem(0).getTitle());
		assertOnScreen(view, new GeoPoint(46240000, 10830000));
		assertOnScreen(view, new GeoPoint(46250000, 10842000));

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Point a = view.getProjection().toPixels(new GeoPoint(46241000, 10831000), null);
		Point b = view.getProjection().toPixels(new GeoPoint(46245000, 10836000), null);
		// The pixel halfway between two track points must be blue. In ARGB the low byte is blue
		// and bits 16 to 23 are red, so 0xFF2040E0 gives blue 224 against red 32 and passes, since
		// 224 > 32 + 60.
		int onLine = bitmap.getPixel((a.x + b.x) / 2, (a.y + b.y) / 2);
		assertTrue("the line is blue", (onLine & 0xff) > ((onLine >> 16) & 0xff) + 60);
	}

	@Test
	public void satelliteButtonsAndAGpsFix() throws Exception {
		MapGoogleActivity map = openMap(operator(1, 0), OperManager.getInstance());
		MapView view = mapView(map);
		// The hybrid button turns satellite on and the map button turns it off.
		map.findViewById(R.id.hybrid_button).performClick();
		assertTrue(view.isSatellite());
		map.findViewById(R.id.map_button).performClick();
		assertFalse(view.isSatellite());

		int zoomBefore = view.getZoomLevel();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.30);
		fix.setLongitude(10.90);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// A simulated GPS fix at 46.30, 10.90 is delivered once the main looper idles; latitude
		// 46.30 is 46300000 in microdegrees.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GeoPoint mine = overlay(view, MyLocationOverlay.class).getMyLocation();
		assertEquals(46300000, mine.getLatitudeE6());
		// The fix changes the zoom, and both the own position and the item's first marker must fit
		// on screen.
		assertNotEquals(zoomBefore, view.getZoomLevel());
		assertOnScreen(view, mine);
		assertOnScreen(view, overlay(view, MyItemizedOverlay.class).getItem(0).getPoint());
	}
}
