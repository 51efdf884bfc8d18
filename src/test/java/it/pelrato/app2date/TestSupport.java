package it.pelrato.app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import it.pelrato.app2date.activity.ActivityWithHandler;
import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.activity.StartActivity;
import it.pelrato.app2date.item.ListableItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests: the content server stand-in, ConfigClass, the app's statics, the main looper. */
public class TestSupport {

	public static final String UC = "mdc_zbc8Y9f3cp8e";

	private static HttpServer server;

	/**
	 * Port 0 makes the OS pick a free port. The socket is closed so that the server can bind that
	 * port.
	 */
	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static void pointConfigAt(int port) {
		ConfigClass.host = "localhost";
		// ports holds only this one port.
		ConfigClass.ports = new String[] { String.valueOf(port) };
		ConfigClass.setActiveServerPort(String.valueOf(port));
	}

	/** Starts stubs/server/ContentServer on a free port, once, and points ConfigClass at it */
	public static void startServer() throws Exception {
		// The server is kept in a static field across tests. reset() stops it, so the next setUp
		// starts a fresh one.
		if (server != null) {
			return;
		}
		int port = freePort();
		// ContentServer is in the unnamed package, which Java cannot import from a named package,
		// so it is reached by reflection. The path is relative to the working directory.
		server = (HttpServer) Class.forName("ContentServer").getMethod("start", File.class, int.class)
				.invoke(null, new File("stubs/content"), port);
		pointConfigAt(port);
	}

	public static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The launcher activity, as a user starts the app: it hands over to MenuActivity */
	public static ActivityController<MenuActivity> launch() {
		// setup() runs create, start and resume. next is null, and the call below throws, if
		// StartActivity started nothing.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// MenuActivity is built from the launcher's intent, so it gets the same extras as on a
		// device.
		return Robolectric.buildActivity(MenuActivity.class, next).setup();
	}

	/** The stand-in started, the app launched and its first sync done: the menu as a user finds it */
	public static ActivityController<MenuActivity> syncedMenu() throws Exception {
		startServer();
		ActivityController<MenuActivity> menu = launch();
		waitForSync(menu.get());
		return menu;
	}

	/** Builds the activity that the given one has started last, as Android would */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The cast is unchecked: a wrong A fails with ClassCastException at the caller.
		Class<A> c = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The titles of the rows of a list screen, fillers left out */
	public static List<String> titles(ListActivity list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ListableItem item = (ListableItem) adapter.getItem(i);
			// Rows with a null title are fillers and are skipped.
			if (item.getItemTitle() != null) {
				titles.add(item.getItemTitle());
			}
		}
		return titles;
	}

	/** Clicks the row with this title */
	public static void click(ListActivity list, String title) {
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((ListableItem) adapter.getItem(i)).getItemTitle())) {
				// No row view is passed. Both the position and the id are the index.
				list.getListView().performItemClick(null, i, i);
				return;
			}
		}
		fail("no row " + title);
	}

	/** Waits until no sync step is pending and the downloads are done */
	public static void waitForSync(final ActivityWithHandler activity) throws Exception {
		Callable<Boolean> idle = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The fields are private and read by reflection. progressDialog and running are
				// static, so the target is null.
				return (Integer) get(ActivityWithHandler.class, activity, "tranzaktionCount") == 0
						&& get(ActivityWithHandler.class, null, "progressDialog") == null
						&& !(Boolean) get(Class.forName("it.pelrato.app2date.util.FileDownloader"), null, "running");
			}
		};
		waitFor(idle);
		// A step or download can start right after the first idle check, so the check is made
		// again after a pause.
		Thread.sleep(300);
		waitFor(idle);
	}

	/** Idles the main looper until the condition holds, for twenty seconds at most */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Work posted to the main looper, also from background threads, runs only when the
			// looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and FALSE mean "not yet". Any other value ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
		// Never reached, because fail throws.
		return null;
	}

	/** Waits for a dialog that is not the sync's progress */
	public static AlertDialog waitForDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
				return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
			}
		});
	}

	/** Stops an activity without destroying it (MenuActivity.onDestroy ends the process) */
	public static void stop(ActivityController<?> controller) {
		controller.pause().stop();
	}

	/** Robolectric keeps static fields between tests: drop the app's singletons */
	public static void reset() throws Exception {
		stopServer();
		Class<?> downloader = Class.forName("it.pelrato.app2date.util.FileDownloader");
		List<?> queue = (List<?>) get(downloader, null, "queue");
		// The queue is cleared under its own lock, so the downloader takes no more keys. The loop
		// below then waits for the current download to end, so it does not run into the next test.
		synchronized (queue) {
			queue.clear();
		}
		long end = System.currentTimeMillis() + 20000;
		while ((Boolean) get(downloader, null, "running")) {
			if (System.currentTimeMillis() > end) {
				fail("the downloads did not end");
			}
			Thread.sleep(20);
		}
		set(downloader, "resizeWidth", 0);
		set(Class.forName("it.pelrato.app2date.util.DbHelper"), "instance", null);
		set(ActivityWithHandler.class, "progressDialog", null);
		// Each manager's static instance is dropped, so the next test builds new ones.
		for (String manager : new String[] { "ActManager", "AtrackManager", "CommentManager", "EventManager",
				"MeteoManager", "OcatManager", "OperManager", "SkiTrackManager" }) {
			set(Class.forName("it.pelrato.app2date.manager." + manager), "instance", null);
		}
	}

	static Object get(Class<?> c, Object target, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}

	static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// A null target works only for static fields, which is all this is used on.
		f.set(null, value);
	}
}
