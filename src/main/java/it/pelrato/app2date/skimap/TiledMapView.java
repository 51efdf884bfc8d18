/*
 * Shows a large map image as tiles at one of four detail levels, pans it with one finger and
 * pinch-zooms it with two, and keeps track lines and marker views aligned with it. One Matrix maps
 * image pixels to screen; touch handling rebuilds it from a saved copy, translateBitmap clamps it
 * within the borders, and setImageMatrix repositions every marker. onDraw picks a tile level from
 * the scale, draws the visible tiles from DbHelper and then the tracks. setMarkerLayer must come
 * before markers are added or touches arrive; setTiledPic or a size change triggers a one-time fit
 * in the next onDraw.
 */
package it.pelrato.app2date.skimap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.app2date.skimap.data.model.SkiTrack;
import it.pelrato.app2date.skimap.data.model.TiledPic;
import it.pelrato.app2date.skimap.markers.Marker;
import it.pelrato.app2date.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class TiledMapView extends ImageView
{
  /**
   * Lower bound, in screen pixels, for borderX and borderY, the largest gap the image edges may
   * leave inside the view.
   */
  public static final float MIN_BORDER = 30;
  private List<SkiTrack> _tracks = new ArrayList<SkiTrack>();

	/**
	 * The marker is placed at its mapped position at once rather than on the next matrix change.
	 */
	public void addMarker(Marker marker) {
		_markers.add(marker);
		adjustMarkerPosition(marker);
	}

	public void removeMarker(Marker marker) {
		_markers.delete(marker);
	}

	void init(Context context) {
		setClickable(true);
		setFocusable(true);
		_context = (Activity)context;
		// Runs before any marker layer is set, which is why adjustMarkersPosition checks for null.
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		_context.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		trackPaint = new Paint();
		trackPaint.setAntiAlias( true );
		trackPaint.setDither( true );
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeJoin(Paint.Join.ROUND);
		trackPaint.setStrokeCap( Paint.Cap.ROUND);
		trackPaint.setStrokeWidth( 3 );

		tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		dbHelper = DbHelper.getInstance();
		canvas_rect = new Rect();
		screenRect = new Rect();
    tMatrix = new float[9];
    destTileRect = new Rect();

    DbHelper.clearPicCache();
	}

  public TiledMapView(Context context) {
		super(context);
		init(context);
	}

	public TiledMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public MarkersLayer getMarkersLayer() { return _markers; }

	@Override
	protected void onDraw( Canvas canvas  ) {
		super.onDraw( canvas );

		// Nothing is drawn until setTiledPic supplies a picture with non-zero size.
		if(bitmapWidth == 0 || bitmapHeight == 0 || tiledPic == null) return;

		canvas.getClipBounds( canvas_rect );

		if (needToInitPicture) {
		  // Initialization

			needToInitPicture = false;
			getDrawingRect( screenRect );

			// The smaller ratio fits the whole image and is also the lowest zoom allowed: a
			// 480x800 clip with a 4000x3000 image gives min(0.12, 0.267) = 0.12.
			min_scale = Math.min(
			    canvas_rect.width() / bitmapWidth,
			    canvas_rect.height() / bitmapHeight
			);

			// Centring gap per axis, never below MIN_BORDER; in that example borderX = (480 -
			// 480)/2 = 0, raised to 30, and borderY = (800 - 360)/2 = 220.
			borderX = (screenRect.width() - bitmapWidth * min_scale) / 2;  // if not zero, the other must be zero
      if (borderX < MIN_BORDER)
        borderX = MIN_BORDER;

      borderY = (screenRect.height() - bitmapHeight * min_scale) / 2; // if not zero, the other must be zero
      if (borderY < MIN_BORDER)
        borderY = MIN_BORDER;

			curr_scale = min_scale;
			matrix.setScale(min_scale, min_scale);
			translateBitmap(0, 0);
			setImageMatrix(matrix);
		}

		matrix.getValues(tMatrix);

		float x0 = tMatrix[ Matrix.MTRANS_X ];
		float y0 = tMatrix[ Matrix.MTRANS_Y ];

		// while zooming, the tile level is chosen from the scale at gesture start
		float scale;
		// While pinching, the level follows the start scale when zooming in and is forced to z = 4
		// when zooming out, so the tile set does not switch on every move.
		if (mode == TiledMapView.ZOOM) {
		  if (saved_scale < tMatrix[Matrix.MSCALE_X])
		    scale = (float) (1.0 / saved_scale);
		  else
		    scale = 4;
		}
		else
		{
            scale = (float) (1.0 / tMatrix[Matrix.MSCALE_X]);
		}

        // Level from image pixels per screen pixel: up to 1.5 gives 1, up to 3 gives 2, up to 6
        // gives 4, above gives 8; MSCALE_X 0.2 gives scale 5 and z = 4.
        int z = 1;
        if(scale > 1.5f)
        {
            if(scale > 3)
            {
                if(scale > 6)
                  z = 8;
                else
                  z = 4;
            }
            else
                z = 2;
        }

        // Tiles are sized by the actual scale: each covers TILE_SIDE*z image pixels and d =
        // TILE_SIDE*z*MSCALE_X screen pixels.
        scale = (float) (1.0 / tMatrix[Matrix.MSCALE_X]);
        int tileScale = TiledPic.TILE_SIDE * z;
        float d = tileScale / scale;

        int max_n = (int)bitmapWidth / tileScale;
        int max_m = (int)bitmapHeight / tileScale;
        // First visible row and column from the clip's offset to the image origin, clamped to 0
        // when the image starts inside the clip.
        int m = (int) FloatMath.floor((canvas_rect.top - y0) / d);
        if(m < 0) m = 0;
        int m0 = m;
        int n0 = (int) FloatMath.floor((canvas_rect.left - x0) / d);
        if(n0 < 0) n0 = 0;
        // Columns left to right, rows top to bottom over the clip; rows from max_m on are skipped,
        // the loop stops after column max_n - 1, and tiles missing from the cache are left blank
        // this frame.
        for (float j = x0 + n0 * d; j < canvas_rect.right; j += d) {
          for (float k = y0 + m * d; k < canvas_rect.bottom; k += d) {
            if (m < max_m) {
                String tileKey = tiledPic.tileKey(z, m, n0);
                destTileRect.left = (int)j;
                destTileRect.top = (int)k;
                destTileRect.right = (int)(j + d);
                destTileRect.bottom = (int)(k + d);
                Bitmap bm = dbHelper.getPicByKey( tileKey, true);
                if(bm != null)
                  canvas.drawBitmap( bm, null, destTileRect, tilePaint );
                m++;
            }
          }
          n0++;
          m = m0;
          if (n0 >= max_n)
            break;
        }

        // Draw ski tracks
        for (SkiTrack track : _tracks)
        {
          // Each track is a polyline through its points mapped by the current matrix; the first
          // point only seeds prev.
          float[] prev = null;
          trackPaint.setColor(track.getColor());
          for (SkiMapPosition pos : track.getPositions()) {
            float[] curr = pixelToCanvas(pos.getPixelCoords());

            if(prev != null)
              canvas.drawLine(prev[0], prev[1], curr[0], curr[1], trackPaint );

            prev = curr;
          }
        }
	}


  private void adjustMarkersPosition() {
    if(_markers != null) {
      for(Marker m : _markers._markers)
        adjustMarkerPosition(m);
    }
  }

  public void adjustMarkerPosition( Marker m ) {
    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)m.getLayoutParams();
    float[] cp = pixelToCanvas(m.getSkiMapPixelPosition());
    // Centres the marker on its map point using half its layout width and height, so those must
    // hold pixel sizes.
    lp.x = (int) (cp[0] - lp.width / 2.0f);
    lp.y = (int) (cp[1] - lp.height / 2.0f);
    m.setLayoutParams( lp );
  }

  float [] pixelToCanvas(int[] point) {
    float[] cp = { point[ 0 ], point[ 1 ] };
    pixelToCanvas(cp);
    return cp;
  }

  void pixelToCanvas(float[] point) {
    matrix.mapPoints(point);
  }

  void canvasToPixel(float[] point) {
    Matrix m = new Matrix();
    matrix.invert(m);
    m.mapPoints(point);
  }

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		switch ( event.getAction() & MotionEvent.ACTION_MASK )
		{
		case MotionEvent.ACTION_DOWN:
			// Move events rebuild from this saved matrix and scale, so offsets and ratios are
			// measured from the gesture start, not accumulated.
			savedMatrix.set( matrix );
			saved_scale = curr_scale;  // savedScale
			start.set( event.getX(), event.getY() );
			_markers.stopAnimation();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing( event );
			// A second finger within 10 px is ignored so a near-zero distance never becomes the
			// zoom divisor.
			if(oldDist > 10f) {
			  savedMatrix.set( matrix );
			  saved_scale = curr_scale;
			  midPoint( mid, event );
			  _markers.stopAnimation();
			  mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		    int xDiff = ( int )Math.abs( event.getX() - start.x );
            int yDiff = ( int )Math.abs( event.getY() - start.y );
            // A tap is a release within 8 dp of the press on both axes; its position is stored in
            // image pixels before performClick.
            if (xDiff < 8 * metrics.density && yDiff < 8 * metrics.density) {
              lastclick[0] = event.getX(); lastclick[1] = event.getY();
              canvasToPixel(lastclick);
              performClick();
            }
		// ACTION_UP falls through here; lifting one of two fingers also ends the gesture, and the
		// remaining finger does nothing until a new press.
		case MotionEvent.ACTION_POINTER_UP:
			_markers.startAnimation();
			mode = NONE;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if ( mode == DRAG )
			{
				matrix.set( savedMatrix );
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				translateBitmap(dx, dy);
			}
			else if ( mode == ZOOM )
			{
				float newDist = spacing( event );
				if ( newDist > 10f )
				{
					matrix.set( savedMatrix );
					float tScale = newDist / oldDist;
					// Keeps the scale within [min_scale, 1]: saved 0.5 with fingers going from 100
					// to 300 px gives 1.5, so tScale becomes 2 and curr_scale 1.
					if( saved_scale * tScale < min_scale )
				      tScale = min_scale / saved_scale;
					if( saved_scale * tScale > 1 )
                	  tScale = 1 / saved_scale;

                    matrix.postScale( tScale, tScale, mid.x, mid.y );
					curr_scale = saved_scale * tScale;
                    // Scaling about the midpoint can push the image past the borders, so it is
                    // re-clamped.
                    translateBitmap(0, 0);
				}
			}
			break;
		}

		setImageMatrix(matrix);
		return true; // indicate event was handled
	}

   private void translateBitmap(float dx, float dy)
   {
       // Shifts dx and dy so the left and top edges stay at most borderX and borderY inside the
       // view and the right and bottom edges no further in from the far side; the right and bottom
       // checks run last and win when both apply.
       float [] points = new float [4]; points[0] = 0; points[1] = 0; points[2] = bitmapWidth; points[3] = bitmapHeight;
       matrix.mapPoints(points);
       if(points[0] + dx > screenRect.left + borderX) dx = screenRect.left + borderX - points[0];
       if(points[2] + dx < screenRect.right - borderX) dx = screenRect.right - borderX - points[2];
       if(points[1] + dy > screenRect.top + borderY) dy = screenRect.top + borderY - points[1];
       if(points[3] + dy < screenRect.bottom - borderY) dy = screenRect.bottom - borderY - points[3];
       matrix.postTranslate( dx, dy );
   }

   /** Determine the spacing between the first two fingers */
   private float spacing( MotionEvent event )
   {
       float x = event.getX( 0 ) - event.getX( 1 );
       float y = event.getY( 0 ) - event.getY( 1 );
       return FloatMath.sqrt( x * x + y * y );
   }

   /** Calculate the mid point of the first two fingers */
   private void midPoint( PointF point, MotionEvent event )
   {
       float x = event.getX( 0 ) + event.getX( 1 );
       float y = event.getY( 0 ) + event.getY( 1 );
       point.set( x / 2, y / 2 );
   }


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The next onDraw re-fits the picture to the new size.
		needToInitPicture = true;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setImageMatrix(Matrix matrix)
	{
		// Markers are placed from the matrix field, not the argument; every call in this class
		// passes that field.
		adjustMarkersPosition();
		super.setImageMatrix(matrix);
	}

	public void setMarkerLayer(MarkersLayer markersLayer)
	{
		_markers = markersLayer;
		adjustMarkersPosition();
	}

	/**
	 * Gets the last click position on the image expressed in pixel coordinates of
	 * the original image
	 */
	public int[] getLastClick() {
      // Truncated to int; (0, 0) before any tap.
      return new int[] { (int)lastclick[0], (int)lastclick[1] };
	}

  public void setTracks(List<SkiTrack> tracks) { _tracks = tracks; }

  private Activity _context;
  protected MarkersLayer _markers;

  private PointF start = new PointF();
  private PointF mid = new PointF();
  private float[] lastclick = new float[2];

  private float oldDist = 1f;
  private int mode = NONE;
  /**
   * Image-to-screen ratios: the fit scale, the current one and the one at gesture start.
   */
  private float min_scale = 1.0f;
  private float curr_scale = 1.0f;
  private float saved_scale = 1.0f;

  private float bitmapWidth = 0;
  private float bitmapHeight = 0;
  private Matrix matrix = new Matrix();
  private Matrix savedMatrix = new Matrix();

  static final int NONE = 0, DRAG = 1, ZOOM = 2;

  private DisplayMetrics metrics = new DisplayMetrics();
  private Paint trackPaint;
  private Paint tilePaint;

  private float borderX;
  private float borderY;

  /**
   * Set by setTiledPic and onSizeChanged, cleared by the onDraw that does the fit.
   */
  private boolean needToInitPicture = false;

  private TiledPic tiledPic;

  private DbHelper dbHelper;

  private Rect canvas_rect;
  private Rect screenRect;
  private float[] tMatrix;
  private Rect destTileRect;

  public TiledPic getTiledPic() {
    return tiledPic;
  }

  public void setTiledPic(TiledPic tiledPic) {
    this.tiledPic = tiledPic;
    if(tiledPic != null)
    {
      bitmapWidth = tiledPic.getWidth();
      bitmapHeight = tiledPic.getHeight();
      needToInitPicture = true;
    }
  }

}
