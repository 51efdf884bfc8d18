package it.pelrato.app2date;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import it.pelrato.app2date.activity.MenuActivity;
import it.pelrato.skimobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does, on Robolectric (its host here), against the content server
 * stand-in: StartActivity hands over to MenuActivity, which syncs the sample area. Prints what
 * the menu shows and draws it to target/menu.png. Run with
 *   mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The menu comes up already synced against the content server.
		ActivityController<MenuActivity> menu = TestSupport.syncedMenu();
		MenuActivity activity = menu.get();
		Thread.sleep(3500); // one tick of the highlighted-event strip
		TestSupport.waitForSync(activity);

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Forecast: " + text(activity, R.id.label_meteo) + " " + text(activity, R.id.label_meteo_details));
		System.out.println("Highlighted event: " + text(activity, R.id.date_high_event) + " " + text(activity, R.id.title_high_event));

		View root = activity.getWindow().getDecorView();
		// The decor view gets an exact 480x800 measure and layout, so it fills the bitmap it is
		// drawn to.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root under mvn.
		FileOutputStream out = new FileOutputStream("target/menu.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Drawn to target/menu.png");
		// This test has no @After, so it cleans up here.
		TestSupport.stop(menu);
		TestSupport.reset();
	}

	private static String text(MenuActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
