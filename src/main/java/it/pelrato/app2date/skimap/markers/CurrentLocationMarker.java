/*
 * Animated marker for the user's current location, whose map pixel position is read from a
 * replaceable SkiMapPosition.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;

import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.skimobile.R;

public class CurrentLocationMarker extends AnimatedMarker {

	protected SkiMapPosition _skiMapPosition = null;

	public CurrentLocationMarker(Context context, SkiMapPosition mapPos) {
		super(context, R.drawable.currpos_animation);
		_skiMapPosition = mapPos;
	}
	
	public void setSkiMapPosition(SkiMapPosition mapPosition) {
		_skiMapPosition = mapPosition;
	}
	
	public SkiMapPosition getSkiMapPosition() {
		return _skiMapPosition;
	}
	
	@Override
	public int[] getSkiMapPixelPosition() {
		
		// Needs a non-null position; it is read on every call, so a position set through
		// setSkiMapPosition takes effect at once.
		return _skiMapPosition.getPixelCoords();
	}
}
