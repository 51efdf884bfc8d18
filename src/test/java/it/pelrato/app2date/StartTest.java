/*
 * Checks that the launcher entry resolves to StartActivity, that the MenuActivity it hands over to
 * builds its numbered buttons, and that the connection error dialog appears in two cases: when no
 * server answers, and when the probe reply carries no "pu" port. Each launch goes through
 * TestSupport.launch, and tearDown clears the app's static singletons so the next test starts
 * afresh.
 */
package it.pelrato.app2date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.app2date.activity.StartActivity;
import it.pelrato.skimobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launcherOpensMenuAndReportsServerDown() throws Exception {
		// freePort binds port 0, reads the port the system gave and closes the socket, so no
		// server should be listening there when the menu connects.
		TestSupport.pointConfigAt(TestSupport.freePort());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("it.pelrato.skimobile");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, PackageManager.MATCH_ALL);
		// MATCH_ALL lets resolveActivity return the launcher match without the default-only
		// filtering.
		assertEquals(StartActivity.class.getName(), launcher.activityInfo.name);

		ActivityController<MenuActivity> menu = TestSupport.launch();
		// MenuActivity numbers its buttons 0 (highlighted event) to 7 (footer info)
		for (int id = 0; id <= 7; id++) {
			assertNotNull(menu.get().findViewById(id));
		}

		AlertDialog error = TestSupport.waitForDialog();
		assertEquals(menu.get().getString(R.string.connection_error_dialog),
				shadowOf(error).getMessage().toString());
		// Only pauses and stops the menu, so its onDestroy never runs.
		TestSupport.stop(menu);
		error.dismiss();

		// a server whose probe answer names no port is reported the same way
		HttpServer old = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Unlike ContentServer, which answers /probe with {"pu":"<port>"}, this reply has only a
		// result field.
		old.createContext("/probe", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "{\"result\":\"0\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		old.start();
		try {
			// The server was bound to port 0, so the real port is read back from its address.
			TestSupport.pointConfigAt(old.getAddress().getPort());
			menu = TestSupport.launch();
			assertEquals(menu.get().getString(R.string.connection_error_dialog),
					shadowOf(TestSupport.waitForDialog()).getMessage().toString());
			TestSupport.stop(menu);
		} finally {
			// stop(0) runs in finally so the listener closes even when an assertion above fails.
			old.stop(0);
		}
	}
}
