/*
 * Lists recommended places under a heading, optionally narrowed by a static OcatFilter that a
 * three-button toolbar sets to food, sleep or any. Tapping a place loads its operator list into
 * the OperManager singleton and opens a new ItemListActivity driven by that manager. Until
 * getToolbarView has run, the filter is null and every place is listed. All state is held in
 * static fields shared through getInstance.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.OcatItem;
import it.pelrato.app2date.item.SectionItem;
import it.pelrato.app2date.manager.filter.OcatFilter;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OcatManager implements ItemManager, Serializable {
    
    private static final String TAG = "OcatManager";
    private static final long serialVersionUID = 0L;
    
    // static variables used to implement the singleton
    private static OcatManager instance = null;
    private static OcatFilter filter;
    private static ItemListActivity toolbarListActivity;
    private static View toolbarView;
    /**
     * Cached so the listeners can recolour the third label directly. The first two buttons show
     * selection by swapping icons instead of changing text colour.
     */
    private static TextView allButtonTextView;
    
    public static OcatManager getInstance() {
        if(instance == null) {
           instance = new OcatManager();
        }
        return instance;
    }
    
    private OcatManager() {
       // Clears the static filter once, when the single instance is created.
       filter = null; 
    }

    @Override
    public List<ListableItem> getItemList(Activity activity) {
        HttpUtilApp application = (HttpUtilApp) activity.getApplication();
        
        SectionItem sectionItem = new SectionItem();
        sectionItem.setTitle(activity.getString(R.string.Recommended));
        
        List<ListableItem> listItems = new ArrayList<ListableItem>();
        listItems.add(sectionItem);
        
        // Items keep the database order: there is no sort and no date check here, only the
        // optional flag filter.
        List<OcatItem> rawItemList = application.getDb().getALLOcatsFromDB();
        if(filter == null) {
        	listItems.addAll(rawItemList);
        }
        else
        {
        	for(OcatItem ocat : rawItemList) {
        		if(filter.passes(ocat)) {
        			listItems.add(ocat);
        		}
        	}
        }
        return listItems;
    }

    @Override
    public boolean onItemClick(Activity activity, ListableItem item) {
        if(item != null && item instanceof OcatItem) {
        	OcatItem ocatItem = (OcatItem)item;
        	Log.d(TAG, "OcatItem selected: " + item.getItemTitle());
            // launch a new ItemListActivity with the list of linked operators
            Intent intent = new Intent(activity, ItemListActivity.class);
            // The shared OperManager is given this place's operators before being passed as the
            // new activity's ITEM_MANAGER, so these two steps must stay in this order.
            OperManager om = OperManager.getInstance();
            om.setOperList(ocatItem.getOperatorList());
            intent.putExtra("ITEM_MANAGER", om);
            activity.startActivity(intent);
            return true;
        }
        // Null or non-OcatItem input is logged as an error and returns false, telling the caller
        // nothing was opened.
        Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
        return false;
    }

    @Override
    public void functionMap(Activity activity, DetailableItem item) {
    }
    @Override
    public void functionAr(Activity activity, DetailableItem item) {
    }
    
    @Override
    public View getToolbarView(ItemListActivity activity) {
        // Each call inflates a new view and replaces the filter with FLAG_ANY. Every freshly built
        // toolbar therefore starts on All, with its label yellow and both icons white, whatever
        // was chosen before.
        toolbarView = activity.getLayoutInflater().inflate(R.layout.toolbar_3, null);
        filter = new OcatFilter(OcatFilter.FLAG_ANY); // default is "show all"
        toolbarListActivity = activity;
        
        ImageView imageView1 = (ImageView)toolbarView.findViewById(R.id.tool_button_1_img);
        imageView1.setImageResource(R.drawable.food_white);
        ImageView imageView2 = (ImageView)toolbarView.findViewById(R.id.tool_button_2_img);
        imageView2.setImageResource(R.drawable.sleep_white);
        ((TextView)toolbarView.findViewById(R.id.tool_button_1_txt)).setText(toolbarListActivity.getResources().getString(R.string.Food));
        ((TextView)toolbarView.findViewById(R.id.tool_button_2_txt)).setText(toolbarListActivity.getResources().getString(R.string.Sleep));
        allButtonTextView = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
        allButtonTextView.setText(toolbarListActivity.getResources().getString(R.string.All));
        allButtonTextView.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
        
        // All three listeners share one order. Each sets the filter flag, updates the icons and
        // the All label so only the chosen button is highlighted, then calls
        // notifyAdapterDataChanged. They read the static fields at click time, so they act on the
        // latest toolbar, activity and filter.
        ImageButton filterButton1 = (ImageButton)toolbarView.findViewById(R.id.tool_button_1);
        filterButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.setFilterFlag(OcatFilter.FLAG_FOOD); // show only restaurants
                
                ((ImageView)toolbarView.findViewById(R.id.tool_button_1_img)).setImageResource(R.drawable.food_yellow);
                ((ImageView)toolbarView.findViewById(R.id.tool_button_2_img)).setImageResource(R.drawable.sleep_white);
                allButtonTextView.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton2 = (ImageButton)toolbarView.findViewById(R.id.tool_button_2);
        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	filter.setFilterFlag(OcatFilter.FLAG_SLEEP); // show only hotels
                
            	((ImageView)toolbarView.findViewById(R.id.tool_button_1_img)).setImageResource(R.drawable.food_white);
                ((ImageView)toolbarView.findViewById(R.id.tool_button_2_img)).setImageResource(R.drawable.sleep_yellow);
                allButtonTextView.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton3 = (ImageButton)toolbarView.findViewById(R.id.tool_button_3);
        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	filter.setFilterFlag(OcatFilter.FLAG_ANY); // show all
                
            	((ImageView)toolbarView.findViewById(R.id.tool_button_1_img)).setImageResource(R.drawable.food_white);
                ((ImageView)toolbarView.findViewById(R.id.tool_button_2_img)).setImageResource(R.drawable.sleep_white);
                allButtonTextView.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        
        return toolbarView;
    }

}
