/*
 * Base for markers drawn from an animation resource and sized to that drawable's current frame.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;
import android.widget.AbsoluteLayout;

public abstract class AnimatedMarker extends Marker {

	public AnimatedMarker(Context context, int animation) {
		super(context);
		
		this.setBackgroundResource(animation);
		
		// Reads the background set above, so that call must come first; the marker starts at
		// position 0,0.
		AbsoluteLayout.LayoutParams lp = 
			new AbsoluteLayout.LayoutParams(
				this.getBackground().getCurrent().getIntrinsicWidth(),
				this.getBackground().getCurrent().getIntrinsicHeight(),
				0, 0);
		
		this.setLayoutParams(lp);
	}
}
