package it.pelrato.app2date.util;

import android.widget.ImageView;

public class RecycleHelper {

	/** Drops the view's drawable, so that its bitmap can be freed */
	public static void unbindDrawable(ImageView view) {
		if (view != null) {
			view.setImageDrawable(null);
		}
	}
}
