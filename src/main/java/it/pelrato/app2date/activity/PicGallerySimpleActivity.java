/*
 * Shows one picture at a time from the item's picture list, with previous and next buttons that
 * move an index through the list. A picture already in the DbHelper cache is shown at once;
 * otherwise a wait placeholder is shown. On create, every picture key not yet in the cache is
 * queued with FileDownloader, with this activity as listener, and the queue is started. When a
 * download finishes, imageDownloaded reads the picture back from the cache and shows it only if
 * its key is the one at the current index. onClick, checkCurPic and imageDownloaded all share the
 * curPic index.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.FileDownloader;
import it.pelrato.app2date.util.ImageQueueListener;
import it.pelrato.app2date.util.ImageQueueRecord;
import it.pelrato.skimobile.R;

public class PicGallerySimpleActivity extends Activity implements ImageQueueListener, View.OnClickListener {
	
	private DetailableItem item;
	
	private TextView galleryText;
	private ImageView galleryImage;
	private ImageButton buttonPrev;
	private ImageButton buttonNext;
	
	private Bitmap defaultBitmap;
	private Bitmap curBitmap;
	
	/**
	 * Index into the item's picture list. checkCurPic clamps it to 0..size-1 before it is used to
	 * look up a key.
	 */
	private int curPic;
	
	private static final String TAG = "PicGallerySimpleActivity";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_gallery_simple);
        
        galleryText = (TextView)findViewById(R.id.gall_txt);
        galleryText.setText("--");
        
        galleryImage = (ImageView)this.findViewById(R.id.gall_img);
        this.buttonPrev = (ImageButton)this.findViewById(R.id.gallButtonPrev);
        // The layout ids are replaced by 1 and 2 so that onClick can switch on these fixed values.
        this.buttonPrev.setId(1);
        this.buttonPrev.setOnClickListener(this);
        
        this.buttonNext = (ImageButton)this.findViewById(R.id.gallButtonNext);
        this.buttonNext.setId(2);
        this.buttonNext.setOnClickListener(this);
        
        // The activity expects the launching intent to carry the item in its extras under
        // "ITEM_ATTACHED".
        this.item = (DetailableItem)this.getIntent().getExtras().get("ITEM_ATTACHED");
        
        this.defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.wait);
        
        // This must run after item and defaultBitmap are set, because it reads the list size and
        // may show the placeholder. It shows the first picture and hides the previous-button
        // container.
        checkCurPic(0);
        
        // Aggiungo alla coda di caricamento asincrono
        DbHelper dbHelper = DbHelper.getInstance();
        for(int k=0; k<this.item.getPicListSize(); k++) {
        	String picKey = this.item.getPicKeyFromList(k);
        	// Cached pictures are skipped, so only missing ones are downloaded.
        	if(dbHelper.containsPic(picKey)) continue;
        
        	FileDownloader.addToQueue(picKey, null, this);
        }
		// The queue is started once, after all keys have been added.
		FileDownloader.downloadQueue();
        
    }
    
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    	// Shows a one-based counter. For example, position 2 in a list of 5 shows "3/5".
    	galleryText.setText((position+1) + "/" + this.item.getPicListSize());	
    }
    
    @Override
	public void imageDownloaded(String key, ImageQueueRecord iqr) {
		Log.d(PicGallerySimpleActivity.TAG, "Image downloaded:" + key);
		DbHelper dbHelper = DbHelper.getInstance();
		
		// The picture is read back from DbHelper, not from the queue record, so this relies on the
		// downloader having stored it in the cache under the same key.
		Bitmap b = dbHelper.getPicByKey(key);
		if(b!=null) {
			// Se l'immagine e' quella attuale, allora la visualizzo
			if(key!=null) {
				// Other downloaded pictures are not shown now; they stay cached and are picked up
				// by checkCurPic when the user reaches them.
				if(key.equals(this.item.getPicKeyFromList(this.curPic)))
					this.galleryImage.setImageBitmap(b);
			}
		} 
	}
    
    
	public void onClick(View v) {
		switch(v.getId()) {
			// The pre-increment and pre-decrement change curPic before the call, and checkCurPic
			// then clamps it. For example, pressing previous at index 0 gives -1, which is clamped
			// back to 0.
			case 1: this.checkCurPic(--this.curPic);
					break;
			case 2: this.checkCurPic(++this.curPic);
					break;
		}
		
	}
	
	private int checkCurPic(int i) {
        // Hides the parent container of each button at either end. With 3 pictures, i=5 sets
        // curPic to 2 and hides next. i=0 sets curPic to 0 and hides previous.
        if(i<=0) {
        	this.curPic = 0;
        	((View)this.buttonPrev.getParent()).setVisibility(View.INVISIBLE);
        } else ((View)this.buttonPrev.getParent()).setVisibility(View.VISIBLE);
        if(i>=this.item.getPicListSize()-1) {
        	this.curPic = this.item.getPicListSize()-1;
        	((View)this.buttonNext.getParent()).setVisibility(View.INVISIBLE);
        } else ((View)this.buttonNext.getParent()).setVisibility(View.VISIBLE);
        this.galleryText.setText((curPic+1) + "/" + this.item.getPicListSize());
        
        String picKey = this.item.getPicKeyFromList(this.curPic);
        
        DbHelper dbHelper = DbHelper.getInstance();
        
        // A cached picture is shown directly; otherwise the wait placeholder stays until
        // imageDownloaded replaces it.
        if(dbHelper.containsPic(picKey)) {
        	this.curBitmap = dbHelper.getPicByKey(picKey);
        	this.galleryImage.setImageBitmap(this.curBitmap);
        } else {
        	this.galleryImage.setImageBitmap(this.defaultBitmap);
        }
        
        return this.curPic;
	}
	
	/**
	 * Handle button "Back"
	 * @param v
	 */
	public void backButtonPressed(View v) {
		finish();
	}
}
