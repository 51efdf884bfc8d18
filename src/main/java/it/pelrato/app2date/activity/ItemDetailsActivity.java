/*
 * Shows one item received through the intent and builds a row ("wheel") of action buttons that
 * matches what the item offers. onCreate reads the item and an optional ItemManager from the
 * extras, removes buttons whose data is missing or whose flag is off, draws the rating onto its
 * icon, and fills in the texts and pictures. onWindowFocusChanged then sizes the wheel from the
 * picture's measured height. Each func* handler either starts a system intent (mail, browser,
 * phone call) or hands the work to the manager, and manager-backed actions do nothing without a
 * manager. The func* methods take a View, the form Android uses for click handlers, and nothing in
 * this class calls them.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.EventManager;
import it.pelrato.app2date.manager.ItemManager;
import it.pelrato.app2date.manager.OperManager;
import it.pelrato.app2date.mixare.MixView;
import it.pelrato.app2date.util.HeaderStuffSetter;
import it.pelrato.app2date.util.RecycleHelper;
import it.pelrato.skimobile.R;

public class ItemDetailsActivity extends Activity implements OnClickListener {
    private static final String TAG = "ItemDetailsActivity";
    
    /**
     * Extra key for the DetailableItem. runGallery reuses it to pass the same item to the gallery
     * screen.
     */
    public static final String ITEM_ATTACHED = "ITEM_ATTACHED";
    /**
     * Extra key for the ItemManager. onCreate keeps the value only if it is an ItemManager
     * instance, otherwise manager stays null.
     */
    public static final String ITEM_MANAGER = "ITEM_MANAGER";
    
    private TextView actionBack;

    /**
     * Precondition: the extras must hold ITEM_ATTACHED, because onCreate uses the item without a
     * null check.
     */
    private DetailableItem item;
    
    private LinearLayout wheelMenuLayout;
    private LinearLayout wheelLayoutWithFunctions;
    
    /**
     * Null when the extra was absent, of the wrong type or failed to load. Map, AR, rating, busy
     * calendar, calendar add, Twitter and gallery all check it first.
     */
    private ItemManager manager;
    
    /**
     * Set to null in onCreate when the whole picture area is removed. onWindowFocusChanged relies
     * on that null to give the wheel zero height.
     */
    private ImageView itemPic;
    private ImageView itemIcon;
    private ImageView galleryIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(4096);
        setContentView(R.layout.details);
        
        HeaderStuffSetter.setAreaLogo (this);
        HeaderStuffSetter.setAreaMeteo (this);
        
        actionBack = (TextView) findViewById(R.id.back);
        actionBack.setOnClickListener(this);

        // The value comes back from the extras bundle, so the item type must be Serializable or
        // Parcelable to travel in the intent.
        item = (DetailableItem)getIntent().getExtras().get(ITEM_ATTACHED);
        itemPic = (ImageView) findViewById(R.id.itemDetailsPic);
        itemIcon = (ImageView) findViewById(R.id.itemDetailsIcon);
        galleryIcon = (ImageView) findViewById(R.id.itemDetailsGalleryIcon);
        
        // Catches any failure while reading the manager extra so the screen still opens, just
        // without the manager-backed functions.
        try {
	        Object im = getIntent().getExtras().get(ITEM_MANAGER);
	        if (im!=null && im instanceof ItemManager)
	        	manager = (ItemManager) im;
	        else
	        	Log.d(TAG, "Bad manager: "+ (im==null? "NULL" : im.getClass().getCanonicalName()));
	        
        } catch (Exception ex) {
        	Log.d(TAG, "Problem with manager: "+ ex.getMessage());
        	ex.printStackTrace();
        }
        
        wheelMenuLayout = (LinearLayout) findViewById(R.id.wheel_menu_layout);
        wheelLayoutWithFunctions = (LinearLayout) findViewById(R.id.llWheelFunctions);

        // Each missing contact field or disabled flag removes its button from the wheel row. Each
        // view is found by id, so the order of removals does not matter.
        if (item.getEmail()==null) {
        	View v = findViewById(R.id.wfEmail);
        	wheelLayoutWithFunctions.removeView(v);
        }
        if (item.getSite()==null) {
        	View v = findViewById(R.id.wfSite);
        	wheelLayoutWithFunctions.removeView(v);
        }
        if (item.getTel()==null) {
        	View v = findViewById(R.id.wfTel);
        	wheelLayoutWithFunctions.removeView(v);
        }

        if (!item.isArEnabled()) {
        	View v = findViewById(R.id.wfAr);
        	wheelLayoutWithFunctions.removeView(v);
        }
        if (!item.isMapEnabled()) {
        	View v = findViewById(R.id.wfMap);
        	wheelLayoutWithFunctions.removeView(v);
        }
        if (!item.isCalendarAddEnabled()) {
        	View v = findViewById(R.id.wfCalendarAdd);
        	wheelLayoutWithFunctions.removeView(v);
        }
        if (!item.isTwitterEnabled()) {
        	View v = findViewById(R.id.wfTwit);
        	wheelLayoutWithFunctions.removeView(v);
        }
        // Rating appears only for an OperatorItem with a rating of at least 0.001, and lower
        // values count as no rating. For example, 3.96 is formatted with "%.1f" to "4.0" in the
        // default locale and drawn onto the icon.
        ImageButton ib = (ImageButton)findViewById(R.id.wfRating);
        if (item instanceof OperatorItem) {
        	OperatorItem oper = (OperatorItem)item;
        	if (oper.getRating()<0.001) wheelLayoutWithFunctions.removeView(ib);
        	else {
        		Bitmap ratingIconBitmap = makeWheelIconWithText(String.format("%.1f", oper.getRating()));
        		ib.setImageBitmap(ratingIconBitmap);
        	}
        }else
        	wheelLayoutWithFunctions.removeView(ib);
        if (!item.isBusyCalEnabled()) {
        	View v = findViewById(R.id.wfBusyCal);
        	wheelLayoutWithFunctions.removeView(v);
        }
        
        TextView title = (TextView) findViewById(R.id.itemDetailsTitle);
        title.setText(item.getItemTitle());
        TextView subtitle = (TextView) findViewById(R.id.itemDetailsSubtitle);
        subtitle.setText(item.getItemDetailsSubtitle());
        TextView description = (TextView) findViewById(R.id.itemDetailsDescription);
        description.setText(item.getDescription());
        Bitmap bm = item.getItemIcon();
        if (bm!=null) itemIcon.setImageBitmap(bm);
        
        // hasPic records whether a main picture was set. Together with the picture count it
        // decides whether the picture area is removed.
        boolean hasPic = false;
        bm = item.getPic();
        if (bm!=null) {
    		itemPic.setImageBitmap(bm);
        	hasPic = true;
        }
        // The picture opens the gallery only with more than one picture. With exactly one, it is
        // shown but not clickable and the gallery icon is hidden.
        if (item.getPicListSize() > 1) {
        	galleryIcon.setVisibility(View.VISIBLE);
        	itemPic.setClickable(true);
        	itemPic.setOnClickListener(new OnClickListener()
			{
        		public void onClick(View v){
        			Log.i(TAG, "Entered onClick method");
        			runGallery();
        		}
			});        	
        } else if (galleryIcon!=null) galleryIcon.setVisibility(View.INVISIBLE);

        // No image
        if (!hasPic && item.getPicListSize()==0) {
        	// Remove
        	View picLayout = findViewById(R.id.itemPicLayout);
        	// Removes the area only while it is still attached. Nulling itemPic makes the wheel
        	// collapse to zero height once the window gains focus.
        	if (picLayout != null && picLayout.getParent() != null) {
        		((ViewGroup)picLayout.getParent()).removeView(picLayout);
        		itemPic = null;
        	}
        }
    }

    /**
     * Registered only on the back label, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
    	finish();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Views are measured by the time focus arrives, whereas in onCreate getHeight would still
    	// be 0. For example, a 300 px picture with wheel weight 0.5 gives a 150 px wheel. This
    	// runs again on every focus gain.
    	if (hasFocus) {
    		DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wheelMenuLayout.getLayoutParams();
            if (itemPic!=null) layoutParams.height = (int)( (itemPic.getHeight()) * layoutParams.weight );
            else layoutParams.height = 0;
           	wheelMenuLayout.setLayoutParams(layoutParams);
    	}
    }
    
	@Override
	protected void onDestroy() {
		// Looks the view up by id instead of using itemPic, which may already be null.
		RecycleHelper.unbindDrawable((ImageView)findViewById(R.id.itemDetailsPic));
		System.gc();
		 super.onDestroy();
	}    
    
    
    public void backButtonPressed (View v) {
    	finish();
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//******************************************************************** Wheel functions
	
	public void funcEmail(View v) {
		Log.d(TAG, "Email clicked");
		String email = item.getEmail();
		// Requires more than two characters. The subject is filled from the email_subj format with
		// the app name and item title, and the body from email_body with the app name.
		if (email != null && email.length() > 2) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String []{email});
			String strFormat = getResources().getString(R.string.email_subj);
			String text = String.format(strFormat, getResources().getString(R.string.app_name), item.getItemTitle());
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, text);
			strFormat = getResources().getString(R.string.email_body);
			text = String.format(strFormat, getResources().getString(R.string.app_name));
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(emailIntent);
		}
	}

	public void funcSite(View v) {
		Log.d(TAG, "Site clicked");
		String site = item.getSite();
		if (site!=null && site.length()>2) {
			if (!site.contains("http://") && !site.contains("https://")) site = "http://"+ site;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(site));
			startActivity(i);
		}
	}
	
	public void funcTel(View v) {
		Log.d(TAG, "Tel clicked");
		String tel = item.getTel();
		if (tel!=null && tel.length()>2) {
			// Asks for confirmation before calling. The No button has no listener, so it only
			// closes the dialog.
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_call)
				.setTitle(R.string.confirmCall)
				.setMessage(tel)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Reads the number again from the item when Yes is pressed instead of
						// reusing the checked value.
						String tel = item.getTel();
						tel = "tel:"+ tel;
						// ACTION_CALL dials straight away instead of opening the dialer, which
						// needs the phone-call permission.
						Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
						callIntent.setData(Uri.parse(tel));
						startActivity(callIntent);
					}
				})
				.setNegativeButton(R.string.No, null)
				.show();
		}
	}
	
	public void funcMap(View v) {
		Log.d(TAG, "Map clicked");
		// The manager decides how the map is shown for this item.
		if (manager!=null) {
			manager.functionMap(this, item);
		}
	}
	
	public void funcAr(View v) {
		Log.d(TAG, "AR clicked");
		// Opens the AR view only when a manager was received.
		if (manager!=null) {
			Intent intent = new Intent(this, MixView.class);
			startActivity(intent);
		}
	}
	
	public void funcRating(View v) {
		Log.d(TAG, "Rating clicked");
		// Needs both an OperManager and an OperatorItem. Any other pair is only logged.
		if (manager!=null && manager instanceof OperManager && item instanceof OperatorItem)
    		((OperManager)manager).functionRating(this, (OperatorItem)item);
		else
	    	Log.e(TAG, "Rating not-compatible item: "+ item +", "+ manager);
	}
	
	public void funcBusyCal(View v) {
		Log.d(TAG, "BusyCal clicked");
		// Same type rule as funcRating: OperManager with OperatorItem, otherwise logged.
		if (manager!=null && manager instanceof OperManager && item instanceof OperatorItem)
    		((OperManager)manager).functionBusyCal(this, (OperatorItem)item);
		else
	    	Log.e(TAG, "BusyCal not-compatible item: "+ item +", "+ manager);
	}
	
	public void funcCalendarAdd(View v) {
		Log.d(TAG, "CalendarAdd clicked");
		// Needs both an EventManager and an EventItem. Any other pair is only logged.
		if (manager!=null && manager instanceof EventManager && item instanceof EventItem)
    		((EventManager)manager).functionCalendarAdd(this, (EventItem)item);
		else
	    	Log.e(TAG, "CalendarAdd not-compatible item: "+ item +", "+ manager);
	}
	
	public void funcTwit(View v) {
		Log.d(TAG, "Twitter clicked");
		// Same type rule as funcCalendarAdd: EventManager with EventItem, otherwise logged.
		if (manager!=null && manager instanceof EventManager && item instanceof EventItem)
			((EventManager)manager).functionCommentTwitter(this, (EventItem)item);
		else
			Log.e(TAG, "Twitter not-compatible item: "+ item +", "+ manager);
	}
	
    /**
     * Opens only when a manager was received, and passes the same item on under ITEM_ATTACHED.
     */
    public void runGallery() {
		if (manager!=null) {
			Intent intent = new Intent(this, PicGallerySimpleActivity.class);
			intent.putExtra(ITEM_ATTACHED, item);
			startActivity(intent);
		}
    }
    
    private Bitmap makeWheelIconWithText(String s) {
    	// A bitmap decoded from resources may be immutable, and a Canvas can only draw onto a
    	// mutable one, hence the copy below.
    	Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_menu_item_rating);
    	bm = bm.copy(Bitmap.Config.ARGB_8888, true); // mutable copy
    	Canvas c = new Canvas(bm);
    	Paint p = new Paint();
    	p.setTextSize( getResources().getDimension(R.dimen.wheel_item_text_size) );
    	p.setColor( getResources().getColor(R.color.list_white) );
		// The text position and size come from dimension resources, so they scale with screen
		// density.
		float x = getResources().getDimension(R.dimen.wheel_item_text_x);
		float y = getResources().getDimension(R.dimen.wheel_item_text_y);
    	c.drawText(s, x, y, p);
    	return bm;
    }

}
