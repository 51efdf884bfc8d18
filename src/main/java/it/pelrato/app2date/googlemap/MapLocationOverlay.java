/*
 * Draws every location held by the MapLocationViewer as a bubble pin with a shadow, and draws an
 * info window above the location that was last tapped. onTap hit-tests the bubbles and the go
 * button and stores the tapped location in selectedMapLocation, which drawInfoWindow reads on the
 * next redraw. The bubble bitmap is decoded again for each location in every pass, blue for
 * operator locations and plain otherwise. The overlay is built from the viewer and then driven by
 * the map's draw and tap callbacks, and onDestroy must come last.
 */
package it.pelrato.app2date.googlemap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import it.pelrato.skimobile.R;

import java.util.Iterator;

/**
 * Overlay class used to display the locations in the MapLocationViewer.
 * @see MapLocationViewer
 *
 */
public class MapLocationOverlay extends Overlay {

	/**
	 * Holds whichever bubble variant was decoded most recently; its size drives the hit areas and
	 * the info window's vertical position.
	 */
	private Bitmap bubbleIcon;
	
	private Bitmap shadowIcon;
	
	private Bitmap goBtn;
	
	private Paint innerPaint, borderPaint, textPaint;
	
	/**
	 * Non-null while an info window is shown; a tap that misses every bubble sets it back to null.
	 */
	private MapLocation selectedMapLocation;
	 
	private MapLocationViewer mapLocationViewer;
	
	private boolean open = false;
	
	private MapLocation openedMapLocation = null;
	
	Button tv;
	
	public MapLocationOverlay(MapLocationViewer mapLocationViewer) {
		this.mapLocationViewer = mapLocationViewer;
		bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble);
		shadowIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.shadow);
		Bitmap bm = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.strelka);
		// The go button is kept at 40 by 40 pixels, and the full-size source bitmap is freed
		// straight away.
		goBtn = Bitmap.createScaledBitmap(bm, 40, 40, true);
		bm.recycle();
	}
	
	/**
	 * Clears the viewer and recycles the bitmaps, so no draw or tap may follow, since both read
	 * the viewer and the bubble.
	 */
	protected void onDestroy() {
		mapLocationViewer = null;	
		if(bubbleIcon != null) {
			bubbleIcon.recycle();
		}
		if(shadowIcon != null) {
			shadowIcon.recycle();
		}
		if(goBtn != null) {
			goBtn.recycle();
		}
	}
	
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
	
		// Captured before selectedMapLocation is replaced, so the go-button check and the closing
		// step refer to the popup that was showing before this tap.
		boolean isRemovePriorPopup = selectedMapLocation != null; // If there is already an open infowindow, it needs to be removed
		
		selectedMapLocation = getHitMapLocation(mapView, p); // Set the selectedMapLocation to null if there is no tapped location
		 if(selectedMapLocation != null) {
			 Log.i("INFO", "open");
			 openedMapLocation = selectedMapLocation;
			 open = true;
			 // Forces a redraw so that drawInfoWindow shows the window for the new selection.
			 mapView.invalidate();
		 } 
		 
		// The go button is checked only when a popup was already showing before this tap.
		if(isRemovePriorPopup && isGoButtonHit(mapView, p) && open) {
			 open = true;
			 new Thread(new Runnable() {
					public void run() {
						openedMapLocation.isOperatorLocation();
					}
				}).start();
		 } 
			
		if(isRemovePriorPopup) {
			 open = false;
			 Log.i("INFO", "close");
		}

		// Returning true consumes the tap only when a bubble was hit; otherwise the map goes on to
		// handle it.
		return (selectedMapLocation != null);
	}

	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// The map calls draw once for the shadow pass and once for the normal pass; the pins are
		// drawn first so the info window lands on top of them, using the bubble that
		// drawMapLocations decoded last.
		drawMapLocations(canvas, mapView, shadow);
		drawInfoWindow(canvas, mapView, shadow);
	}
	
	 private MapLocation getHitMapLocation(MapView mapView, GeoPoint tapPoint) {
         MapLocation hitMapLocation = null;
         RectF hitTestRect = new RectF();
         Point screenCoords = new Point();
         // The first location in list order whose bubble contains the tap wins, so with
         // overlapping pins the earlier one is chosen.
         Iterator<MapLocation> iterator = mapLocationViewer.getMapLocations().iterator();
         while(iterator.hasNext()) {
                 MapLocation testLocation = iterator.next();
                 mapView.getProjection().toPixels(testLocation.getPoint(), screenCoords);
                // Set the 'hit' testing Rectangle with the size and coordinates of the bitmap icon
                 if(testLocation.isOperatorLocation()) {
                	 if(bubbleIcon != null) {
             			bubbleIcon.recycle();
             		}
                	bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble_blue);
                 } else {
                	 if(bubbleIcon != null) {
             			bubbleIcon.recycle();
             		}
                	 bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble);
                 }
                 // The hit area matches the bubble, centred horizontally with its bottom at the
                 // location: a 30 by 40 bubble at pixel (100,200) covers (85,160) to (115,200).
                 hitTestRect.set(-bubbleIcon.getWidth()/2, -bubbleIcon.getHeight(), bubbleIcon.getWidth()/2, 0);
                 hitTestRect.offset(screenCoords.x, screenCoords.y);
                 // Finally test for a match between our 'hit' Rectangle and the location clicked by the user
                 mapView.getProjection().toPixels(tapPoint, screenCoords);
                 // screenCoords now holds the tap position; the next iteration overwrites it with
                 // the next location's pixel, so the order of the two toPixels calls matters.
                 if (hitTestRect.contains(screenCoords.x, screenCoords.y)) {
                	 hitMapLocation = testLocation;
                         break;
                 }
         }
         return hitMapLocation;
 }	
	 
	 // Tests whether the tap hit the area of the "go" button, shifted from the bubble
	 private boolean isGoButtonHit(MapView mapView, GeoPoint tapPoint) {
			boolean hitMapLocation = false;
			RectF hitButtonRect = new RectF();
			Point screenCoords = new Point();
			Iterator<MapLocation> iterator = mapLocationViewer.getMapLocations().iterator();
         	while(iterator.hasNext()) {
         		MapLocation testLocation = iterator.next();
         		mapView.getProjection().toPixels(testLocation.getPoint(), screenCoords);
                if(bubbleIcon != null) {
                	bubbleIcon.recycle();
                }
                if(testLocation.isOperatorLocation()) {
                	bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble_blue);
                 } else {
                	 bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble);
                 }
                // The area is shifted 60 pixels right and extended 70 upward: a 30 by 40 bubble at
                // (100,200) gives (145,90) to (175,200).
                hitButtonRect.set(-bubbleIcon.getWidth()/2 + 60, -bubbleIcon.getHeight() - 70, bubbleIcon.getWidth()/2 + 60, 0);
                hitButtonRect.offset(screenCoords.x,  screenCoords.y);

                mapView.getProjection().toPixels(tapPoint,  screenCoords);
                if(hitButtonRect.contains(screenCoords.x, screenCoords.y)) {
                	hitMapLocation = true;
                	break;
                }
         	}
         	return hitMapLocation;
	 }  	 
       
	private void drawMapLocations(Canvas canvas, MapView mapView,  boolean shadow) {
		Iterator<MapLocation>iterator = mapLocationViewer.getMapLocations().iterator();
		Point screenCoords = new Point();
		while(iterator.hasNext()) {
			MapLocation pin = iterator.next();
			mapView.getProjection().toPixels(pin.getPoint(), screenCoords);
           // The shadow bitmap is drawn with its bottom-left corner at the location, while the
           // bubble is centred over it.
           if(shadow)  {
            canvas.drawBitmap(shadowIcon,  screenCoords.x,  screenCoords.y - shadowIcon.getHeight(), null);
           } else {
        	if(pin.isOperatorLocation()) {
        		if(bubbleIcon != null) {
         			bubbleIcon.recycle();
         		}
        		bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble_blue);
        	} else {
        		if(bubbleIcon != null) {
         			bubbleIcon.recycle();
         		}
        		bubbleIcon = BitmapFactory.decodeResource(mapLocationViewer.getResources(), R.drawable.bubble);
        	}
        	// The bubble's bottom edge sits on the location's pixel.
        	canvas.drawBitmap(bubbleIcon,  screenCoords.x - bubbleIcon.getWidth()/2,  screenCoords.y - bubbleIcon.getHeight(), null);
        	}
		}
	}

    private void drawInfoWindow(Canvas canvas, MapView mapView, boolean shadow) {
		if(selectedMapLocation != null && shadow == false)  {
			Point selDestinationOffset = new Point();
			mapView.getProjection().toPixels(selectedMapLocation.getPoint(), selDestinationOffset);
			final int INFO_WINDOW_WIDTH = 170;
			final int INFO_WINDOW_HEIGHT = 65;
			RectF infoWindowRect = new RectF(0,0,INFO_WINDOW_WIDTH, INFO_WINDOW_HEIGHT);
			// The window is 170 wide and shifted left by 85, so it is centred on the pin; its
			// bottom sits one bubble height above the pin. A pin at (100,200) with a 40-pixel
			// bubble gives a window from (15,95) to (185,160).
			int infoWindowOffsetX = selDestinationOffset.x-85;
			int infoWindowOffsetY = selDestinationOffset.y-INFO_WINDOW_HEIGHT-bubbleIcon.getHeight();
			infoWindowRect.offset(infoWindowOffsetX,infoWindowOffsetY);
			// Draw inner info window
			canvas.drawRoundRect(infoWindowRect, 5, 5, getInnerPaint());
			// Draw border for info window
			canvas.drawRoundRect(infoWindowRect, 5, 5, getBorderPaint());
			
			if(!selectedMapLocation.isOperatorLocation()) {
				// Event windows leave room for three lines (name, start date, end date), each 15
				// to 20 pixels below the previous one, with the icon on the left.
				final int TEXT_OFFSET_X = 40;
				final int TEXT_OFFSET_Y = 20;
				final int IMG_OFFSET_X = 5;
				final int IMG_OFFSET_Y = 15;

				canvas.drawText(newTextForSize(selectedMapLocation.getName(), 12), infoWindowOffsetX+TEXT_OFFSET_X,
						infoWindowOffsetY+TEXT_OFFSET_Y, getTextPaint());
				if(selectedMapLocation.getStartdate() != null) {
					canvas.drawText(selectedMapLocation.getStartdate() + " - " , infoWindowOffsetX+TEXT_OFFSET_X,
							infoWindowOffsetY+TEXT_OFFSET_Y + 20, getTextPaint());
					canvas.drawText(selectedMapLocation.getEnddate(), infoWindowOffsetX+TEXT_OFFSET_X,
							infoWindowOffsetY+TEXT_OFFSET_Y + 35, getTextPaint());
				}
				if(selectedMapLocation.getIcon() != null)
					canvas.drawBitmap(selectedMapLocation.getIcon(),
							infoWindowOffsetX+IMG_OFFSET_X, infoWindowOffsetY+IMG_OFFSET_Y, null);
				// The go button sits 125 pixels into the window, near its right edge.
				canvas.drawBitmap(goBtn,
						infoWindowOffsetX+IMG_OFFSET_X + 120, infoWindowOffsetY+IMG_OFFSET_Y - 5, null);
			} else {
				// Operator windows have no date lines, so the single name line is moved down to
				// y+35 and sits closer to the window's middle.
				final int TEXT_OFFSET_X = 45;
				final int TEXT_OFFSET_Y = 35;
				final int IMG_OFFSET_X = 5;
				final int IMG_OFFSET_Y = 15;
				canvas.drawText(newTextForSize(selectedMapLocation.getName(), 12), infoWindowOffsetX+TEXT_OFFSET_X,
						infoWindowOffsetY+TEXT_OFFSET_Y, getTextPaint());
				if(selectedMapLocation.getIcon() != null)
					canvas.drawBitmap(selectedMapLocation.getIcon(),
							infoWindowOffsetX+IMG_OFFSET_X, infoWindowOffsetY+IMG_OFFSET_Y, null);
				canvas.drawBitmap(goBtn,
						infoWindowOffsetX+IMG_OFFSET_X + 120, infoWindowOffsetY+IMG_OFFSET_Y - 5, null);
			}
		}
	}	

	/**
	 * Truncates the text to the given number of characters, appending "..." when cut.
	 */
	public String newTextForSize(String text, int size) {
		// Keeps the first size characters and appends "...": with size 12, a 20-character name
		// becomes 12 characters plus the ellipsis, while a 12-character name is returned
		// unchanged. The text must not be null, because toCharArray would throw.
		StringBuilder newString = new StringBuilder();
		char[] array = text.toCharArray();
		if(array.length > size) {
			for(int i = 0; i< size; i++){
				newString.append(array[i]);
			}
			newString.append("...");
		} else {
			newString.append(text);
		}
		
		return newString.toString();
	}
	
	/**
	 * All three paints are created on first use and then cached, so every redraw reuses the same
	 * objects.
	 */
	public Paint getInnerPaint() {
		if ( innerPaint == null) {
			innerPaint = new Paint();
			// An alpha of 225 out of 255 leaves the gray fill slightly see-through over the map.
			innerPaint.setARGB(225, 75, 75, 75); //gray
			innerPaint.setAntiAlias(true);
		}
		return innerPaint;
	}
	
	public Paint getBorderPaint() {
		if ( borderPaint == null) {
			borderPaint = new Paint();
			// A 2-pixel opaque white stroke that is drawn over the filled gray rectangle as its
			// outline.
			borderPaint.setARGB(255, 255, 255, 255);
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2);
		}
		return borderPaint;
	}

	public Paint getTextPaint() {
		if ( textPaint == null) {
			textPaint = new Paint();
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setAntiAlias(true);
		}
		return textPaint;
	}
	
}
