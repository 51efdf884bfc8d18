/*
 * Abstract image view for anything placed on the ski map by pixel coordinates.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;
import android.widget.ImageView;

public abstract class Marker extends ImageView {
	
	public Marker(Context context) {
		super(context);
	}

	public abstract int[] getSkiMapPixelPosition();

}
