/*
 * Keeps marker views both in a list and in the activity's AbsoluteLayout, so add and delete update
 * both together; TiledMapView reads the list directly to reposition markers. startAnimation and
 * stopAnimation walk the list and start or stop each marker whose background is a frame animation,
 * skipping the rest; the map view calls them around each touch gesture.
 */
package it.pelrato.app2date.skimap;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AbsoluteLayout;

import it.pelrato.app2date.skimap.markers.Marker;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

public class MarkersLayer {

  private AbsoluteLayout  _markers_layout;
  private Activity        _context;
  protected List<Marker>  _markers = new ArrayList<Marker>(1);

  public MarkersLayer(Activity context) {
    _context = context;
    // Looked up once, so the activity's content view must already contain this layout.
    _markers_layout = (AbsoluteLayout) _context.findViewById(R.id.absolute);
  }

  public void startAnimation() {
    for (Marker m : _markers) {
      Drawable d = m.getBackground();
      if (d == null) continue;
      if (d instanceof AnimationDrawable) {
        final AnimationDrawable frameAnimation = (AnimationDrawable) d;
        if (m != null)
          frameAnimation.start();
      }
    }
  }

  public void stopAnimation() {
    for (Marker m : _markers) {
      Drawable d = m.getBackground();
      if (d == null) continue;
      if (d instanceof AnimationDrawable) {
        final AnimationDrawable frameAnimation = (AnimationDrawable) d;
        if (m != null)
          frameAnimation.stop();
      }
    }
  }

  public void add(Marker m) {
    _markers.add(m);
    _markers_layout.addView(m);
  }

  public void delete(Marker m) {
    _markers_layout.removeView(m);
    _markers.remove(m);
  }
}
