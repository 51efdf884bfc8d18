/*
 * Full-screen picture gallery for one item passed in the ITEM_ATTACHED intent extra. onCreate
 * builds one ImageView per picture key up front. Each view gets the database copy when one exists;
 * otherwise it gets a wait placeholder and its key is queued in FileDownloader with this activity
 * as listener. ImageAdapter hands those prebuilt views to the Gallery, and imageDownloaded swaps
 * in each picture as its download completes, while the title shows the selected position as a
 * 1-based count.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.FileDownloader;
import it.pelrato.app2date.util.ImageQueueListener;
import it.pelrato.app2date.util.ImageQueueRecord;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

public class PicGalleryActivity extends Activity implements ImageQueueListener, AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private static final String TAG = "PicGalleryActivity";
	
	private Gallery gallery;
    private ImageAdapter adapter;
    
    private TextView galleryTitle;
    
    private DetailableItem item;

	/**
	 * One view per picture in the item's list order, indexed directly by gallery position.
	 */
	private List<ImageView> picViewList = new ArrayList<ImageView>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.pic_gallery);
    	
        galleryTitle = (TextView)findViewById(R.id.gall_title);
        galleryTitle.setText("");
        
		item = (DetailableItem)getIntent().getExtras().get("ITEM_ATTACHED");
		
		// Replaced with a list sized to the picture count.
		picViewList = new ArrayList<ImageView>(item.getPicListSize());

		// One placeholder bitmap shared by every view still waiting for its download.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wait);

		DbHelper dbHelper = DbHelper.getInstance();

		for (int k = 0; k < item.getPicListSize(); k++) {
			
			String picKey = item.getPicKeyFromList(k);
			
			ImageView iv = new ImageView(this);
			
			// if the same pic already downloaded to db, set it's Bitmap instantly
			Bitmap b = dbHelper.getPicByKey(picKey);
			
			if (b != null) { 
				iv.setImageBitmap(b);
				
			} else {
			
				iv.setImageBitmap(defaultBitmap);
				// Queued together with its view, so the callback can set the picture on it through
				// iqr.view.
				FileDownloader.addToQueue(picKey, iv, this);
			}

			picViewList.add(iv);
		}

        gallery = (Gallery)findViewById(R.id.gallery);

        adapter=new ImageAdapter();
        
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);	        
                
        // let's get the display width
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        
        // downloaded pictures are resized to the screen width on smaller screens
        if (screenWidth < 1000) {
        	// For example, a 720 px wide display sets 720, while at 1000 px or more nothing is set
        	// here.
        	FileDownloader.setResizeWidth(screenWidth);
        }
                
        // Started only after every key is queued and the resize width is set.
        FileDownloader.downloadQueue();
    }
    
   
	@Override	
	public void onDestroy() {
		super.onDestroy();
		
		if (picViewList != null) { 
			picViewList.clear();		
			picViewList = null;
		}
	}   	
    
	public class ImageAdapter extends BaseAdapter {    
		
        public int getCount() {
        	return picViewList.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, because the adapter serves views rather than data
            // objects.
            return position;
        }

        public long getItemId(int position) {
            return position;        	
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        
        	ImageView view;
        	
        	// Positions outside the list get null.
        	if (position > -1 && position < picViewList.size()) {
        	
	        	// Each call gives the reused view a fixed 320 by 480 gallery layout.
	        	view = picViewList.get(position);
	        	// in case picture row is available, set the specially designed picture parameters
	            view.setLayoutParams(new Gallery.LayoutParams(320, 480));	
        	
        	} else {
        		view = null;
        	}
        	
        	return view;
        }

    } 	
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
		// Positions are 0-based, so the first of 5 pictures shows 1/5.
		galleryTitle.setText((position + 1) + "/" + item.getPicListSize());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		// For example, shows 0/5 when nothing is selected.
		galleryTitle.setText("0/" + item.getPicListSize());
	}
	
	
	public View makeView() {
		return null;
	}

	@Override
	public void imageDownloaded(String key, ImageQueueRecord iqr) {
		
		Log.d(TAG, "Image downloaded:" + key);
		
		DbHelper dbHelper = DbHelper.getInstance();
		
		// Reads the picture back from the database by key; if none is stored, the placeholder
		// stays.
		Bitmap b = dbHelper.getPicByKey(key);
		
		if (b != null) {
			iqr.view.setImageBitmap(b);
			// Makes the gallery redraw so the new bitmap appears.
			adapter.notifyDataSetChanged();
		}
	}

}
