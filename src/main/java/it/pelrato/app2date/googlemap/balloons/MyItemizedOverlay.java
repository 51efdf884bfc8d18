/*
 * Keeps its own list of markers and, when one is tapped, shows a single reusable balloon with the
 * item's title and snippet pinned above its point, then moves the map there.
 */
package it.pelrato.app2date.googlemap.balloons;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

/** Markers that show their title and snippet in a balloon when tapped. */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private MapView mapView;
	private View balloonView;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		// populate() must run after every change to the list so the base class re-reads the items
		// through size() and createItem(); at this point the list is still empty.
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = overlays.get(index);
		// The balloon is inflated on the first tap only, and its close button just hides it, so it
		// stays attached to the map.
		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, null);
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					balloonView.setVisibility(View.GONE);
				}
			});
		} else {
			// It must be detached before the addView below, because Android will not add a view
			// that still has a parent.
			mapView.removeView(balloonView);
		}
		((TextView) balloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) balloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		mapView.getController().animateTo(item.getPoint());
		return true;
	}
}
