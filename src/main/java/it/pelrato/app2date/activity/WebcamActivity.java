/*
 * Shows a single webcam image for a WebcamItem passed under ITEM_ATTACHED, reusing the gallery
 * layout with both arrow containers hidden. The picture key is always queued for download, even
 * when it is already in the cache, which is only logged, and the wait placeholder is shown
 * meanwhile. When the download finishes, imageDownloaded decodes the bytes attached to the queue
 * record and shows them.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.item.WebcamItem;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.FileDownloader;
import it.pelrato.app2date.util.ImageQueueListener;
import it.pelrato.app2date.util.ImageQueueRecord;
import it.pelrato.skimobile.R;

public class WebcamActivity extends Activity implements ImageQueueListener {
	
	/**
	 * The extras key under which the launching intent must carry the WebcamItem.
	 */
	public static final String ITEM_ATTACHED = "ITEM_ATTACHED";
	
	private WebcamItem item;
	
	private TextView galleryText;
	private ImageView galleryImage;
	
	private Bitmap defaultBitmap;
	private Bitmap curBitmap;
	
	private static final String TAG = "WebcamActivity";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_gallery_simple);
        
        galleryText = (TextView)findViewById(R.id.gall_txt);
        galleryText.setText("");
        
        galleryImage = (ImageView)this.findViewById(R.id.gall_img);
        
        this.item = (WebcamItem)this.getIntent().getExtras().get(WebcamActivity.ITEM_ATTACHED);
        
        galleryText.setText(this.item.getItemTitle() + " (" + this.item.getItemSubtitle()+ ")");
        
        // With no decoded image yet, the placeholder is shown and a download is queued.
        if(this.curBitmap==null) {
        	this.defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.wait);
        
	        DbHelper dbHelper = DbHelper.getInstance();
	        
	        String picKey = this.item.getPicKey();
			if(dbHelper.containsPic(picKey)) {
	        	Log.w(WebcamActivity.TAG, "Webcam image found in cache: "+picKey);
			}
	        
			this.galleryImage.setImageBitmap(this.defaultBitmap);
        	
	        // The key is queued whatever the cache check above found.
	        FileDownloader.addToQueue(picKey, null, this, false);
        	
        } else this.galleryImage.setImageBitmap(this.curBitmap);
        
        ImageButton buttonPrev = (ImageButton)this.findViewById(R.id.gallButtonPrev);
        ((View)buttonPrev.getParent()).setVisibility(View.INVISIBLE);
        
        ImageButton buttonNext = (ImageButton)this.findViewById(R.id.gallButtonNext);
        ((View)buttonNext.getParent()).setVisibility(View.INVISIBLE);
        
        FileDownloader.downloadQueue();
        
    }
    
    @Override
	public void imageDownloaded(String key, ImageQueueRecord iqr) {
		Log.d(WebcamActivity.TAG, "Image downloaded:" + key);
		
		// With no record or no bytes, the placeholder stays on screen.
		if(iqr==null) return;
		if(iqr.dataAttach==null) return;
		
        // decodeByteArray returns null for bytes it cannot decode; in that case the current image
        // is kept.
        Bitmap webcamBitmap = BitmapFactory.decodeByteArray(iqr.dataAttach, 0, iqr.dataAttach.length);
		
        if(webcamBitmap!=null) {
        	this.curBitmap = webcamBitmap;
        	this.galleryImage.setImageBitmap(this.curBitmap);
        }
		
        // The bytes are dropped from the record once they have been used.
        iqr.dataAttach = null;
	}
    
	/**
	 * Handle button "Back"
	 * @param v
	 */
	public void backButtonPressed(View v) {
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    // The change is only passed on to the superclass; the views are not rebuilt here.
	    super.onConfigurationChanged(newConfig);
	}


}
