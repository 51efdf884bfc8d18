/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which is not on any
 * registry: only the members SkiMobile calls, drawing the overlays on a plain background (no tiles).
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
		return mapView.getZoomLevel();
	}

	/** The largest zoom at which the spans (microdegrees) fit in the view, once it has a size */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
