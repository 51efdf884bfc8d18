/*
 * Draws one track as a single half-transparent blue polyline over the map. Each stored geographic
 * point is converted to screen pixels on every draw, so the line follows panning and zooming. The
 * point list is held by reference.
 */
package it.pelrato.app2date.googlemap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class MapTrackOverlay extends Overlay {
    private Paint pathPaint = null;
    private List<GeoPoint> trackPoints;
    
    public MapTrackOverlay(List<GeoPoint> trackPoints) {
      this.trackPoints = trackPoints;
      pathPaint = new Paint ();      
      pathPaint.setStrokeWidth (4f);
      // Alpha 128 of 255 makes the line half transparent.
      pathPaint.setARGB (128, 0, 16, 255);
      pathPaint.setStyle (Paint.Style.STROKE);
      pathPaint.setAntiAlias (true);
    }

    

    @Override
    public void draw(Canvas canvas, MapView mView, boolean shadow) {
    	super.draw (canvas, mView, shadow);
	      Projection projection = mView.getProjection ();
	      if(trackPoints!=null){
	      	Path routePath = new Path ();
			Point point = null;
			boolean isFirst = true;
			for(GeoPoint gp:trackPoints){
				// One Point object is reused for every conversion; the first point starts the path
				// and each later point adds a segment.
				point = projection.toPixels (gp, point);
				if (point != null) {
					if (isFirst) {
						routePath.moveTo (point.x, point.y);
						isFirst = false;
					} else {
						routePath.lineTo (point.x, point.y);
					}
				}
			}
			canvas.drawPath (routePath, pathPaint);
		 }
    }



	/**
	 * Holds nothing to release; MapLocationViewer calls it when it is destroyed.
	 */
	protected void onDestroy() {
	}
}
