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

	/** The largest zoom at which the spans (microdegrees) fit in the view */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int h = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (latSpanE6 / 1E6 * Projection.pixelsPerDegree(zoom) > h
				|| lonSpanE6 / 1E6 * Projection.pixelsPerDegree(zoom) > w)) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
