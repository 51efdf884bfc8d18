/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which is not on any
 * registry: only the members SkiMobile calls, drawing the overlays on a plain background (no tiles).
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
