/*
 * Non-animated marker for a point of interest; each call reads its pixel position through that
 * point's location.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;

import it.pelrato.app2date.skimap.data.model.PointOfInteres;

public class ServiceMarker extends Marker {

	private final PointOfInteres _point;

	public ServiceMarker(Context context, PointOfInteres pointOfInteres) {
		super(context);
		_point = pointOfInteres;
	}

	public PointOfInteres getPointOfInteres() {
		return _point;
	}
	
	@Override
	public int[] getSkiMapPixelPosition() {
		return _point.get_location().getPixelCoords();
	}
	
}
