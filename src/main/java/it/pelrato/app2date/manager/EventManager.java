/*
 * Supplies the events list screen. getItemList reads every event from the application's database,
 * sorts it and drops events whose end time has passed. It then applies the day filter held in a
 * static field and puts the events after a section heading. getToolbarView builds a three-button
 * toolbar whose clicks change that filter and ask the list activity to refresh. The click and
 * function methods start the detail, map, calendar and comment screens, and all state lives in
 * static fields shared through the getInstance singleton.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import it.pelrato.app2date.activity.CommentActivity;
import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.activity.MapGoogleActivity;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.SectionItem;
import it.pelrato.app2date.manager.filter.EventFilter;
import it.pelrato.app2date.twitter.TwitterProcessor;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EventManager implements ItemManager, Serializable {
    
    private static final String TAG = "EventManager";
    private static final long serialVersionUID = 0L;
    
    // static variables used to implement the singleton
    private static EventManager instance = null;
    /**
     * Null until getToolbarView runs, and while it is null getItemList keeps every event that has
     * not ended. Each getToolbarView call replaces it with a fresh EventFilter, which drops any
     * earlier day choice.
     */
    private static EventFilter filter;
    /**
     * Together with toolbarView, this field is read by the click listeners when a button is
     * tapped, not when the listener is created. So every listener acts on the activity and view
     * stored by the latest getToolbarView call.
     */
    private static ItemListActivity toolbarListActivity;
    private static View toolbarView;
    
    public static EventManager getInstance() {
        if(instance == null) {
           instance = new EventManager();
        }
        return instance;
    }
    
    private EventManager() {
    }

    @Override
    public List<ListableItem> getItemList(Activity activity) {
        // The cast requires the activity's Application to be HttpUtilApp, which provides getDb;
        // any other Application class throws ClassCastException here.
        HttpUtilApp application = (HttpUtilApp) activity.getApplication();
        
        // The heading is added first, so index 0 of the result is always the section item and
        // events start at index 1.
        SectionItem sectionItem = new SectionItem();
        sectionItem.setTitle(activity.getString(R.string.Events));
        
        List<ListableItem> listItems = new ArrayList<ListableItem>();
        listItems.add(sectionItem);
        
        List<EventItem> rawItemList = application.getDb().getALLEventsFromDB();
        // Sorts the database list in place by EventItem's own natural ordering before filtering,
        // so the events that are kept stay in that order.
        Collections.sort(rawItemList);
        
        for(EventItem event : rawItemList) {
            // An event is over only when its end is strictly before now. An event ending at 1000
            // ms with now at 1500 ms gives -500 and is dropped, while a difference of 0 keeps it.
            // The current time is read again for each event.
            boolean hasEnded = (event.getEndDate().getTime() - new Date().getTime()) < 0;
            if(!hasEnded && (filter == null || filter.passes(event))) {
               listItems.add(event);
            }
        }
        return listItems;
    }

    @Override
    public boolean onItemClick(Activity activity, ListableItem item) {
        // Returning true tells the caller the click was handled. Anything other than an EventItem,
        // including null, is logged as an error and returns false.
        if(item != null && item instanceof EventItem) {
            Log.d(TAG, "Event selected: " + item.getItemTitle());
            Intent intent = new Intent(activity, ItemDetailsActivity.class);
            intent.putExtra("ITEM_ATTACHED", item);
            // Passing this manager as an extra uses the Serializable overload of putExtra, which
            // is what the class's Serializable implementation allows.
            intent.putExtra("ITEM_MANAGER", this);
            activity.startActivity(intent);
            return true;
        }
        Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
        return false;
    }

    @Override
    public void functionMap(Activity activity, DetailableItem item) {
        // There is no type check here: any non-null DetailableItem is handed to the map screen,
        // and a null item fails on getItemTitle.
        Log.d(TAG, "Requested map for: " + item.getItemTitle());

        Intent intent = new Intent(activity, MapGoogleActivity.class);
        intent.putExtra("ITEM_ATTACHED", item);
        activity.startActivity(intent);
    }
    
    @Override
    public void functionAr(Activity activity, DetailableItem item) {
    }
    
    @Override
    public View getToolbarView(ItemListActivity activity) {
        // A new toolbar view with no parent is inflated on every call and the filter is reset. The
        // initial highlighting below (third label yellow, the others white) therefore matches the
        // fresh filter.
        toolbarView = activity.getLayoutInflater().inflate(R.layout.toolbar_3, null);
        filter = new EventFilter();
        toolbarListActivity = activity;
        
        TextView daysTextView = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
        daysTextView.setText(toolbarListActivity.getResources().getString(R.string.Days2));
        daysTextView.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        TextView daysTextView2 = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
        daysTextView2.setText(toolbarListActivity.getResources().getString(R.string.Days7));
        daysTextView2.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        TextView daysTextView3 = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
        daysTextView3.setText(toolbarListActivity.getResources().getString(R.string.All));
        daysTextView3.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
        
        ImageButton filterButton1 = (ImageButton)toolbarView.findViewById(R.id.tool_button_1);
        // All three listeners follow the same order. Each sets the filter's future-day limit (2, 7
        // or 0; the All button uses 0), recolours the labels so only the tapped one is yellow,
        // then calls notifyAdapterDataChanged, so any reload it triggers sees the new limit.
        filterButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.setFilterFutureDays(2);
                ((TextView)toolbarView.findViewById(R.id.tool_button_1_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                ((TextView)toolbarView.findViewById(R.id.tool_button_2_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                ((TextView)toolbarView.findViewById(R.id.tool_button_3_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton2 = (ImageButton)toolbarView.findViewById(R.id.tool_button_2);
        filterButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.setFilterFutureDays(7);
                ((TextView)toolbarView.findViewById(R.id.tool_button_1_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                ((TextView)toolbarView.findViewById(R.id.tool_button_2_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                ((TextView)toolbarView.findViewById(R.id.tool_button_3_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton3 = (ImageButton)toolbarView.findViewById(R.id.tool_button_3);
        filterButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter.setFilterFutureDays(0);
                ((TextView)toolbarView.findViewById(R.id.tool_button_1_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                ((TextView)toolbarView.findViewById(R.id.tool_button_2_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                ((TextView)toolbarView.findViewById(R.id.tool_button_3_txt)).setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        
        return toolbarView;
    }

    public void functionCalendarAdd(Activity activity, EventItem event) {
        Log.d(TAG, "functionCalendarAdd: " + event);
        
        // Builds an ACTION_EDIT request with the calendar event MIME type, start and end as epoch
        // milliseconds from Date.getTime, and allDay false. The request is not started here;
        // calendarDialog asks the user first.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", event.getStartDate().getTime());
        intent.putExtra("allDay", false);
        intent.putExtra("endTime", event.getEndDate().getTime());
        intent.putExtra("title", event.getTitle());
        intent.putExtra("eventLocation", event.getSpot_address());
        intent.putExtra("description", event.getDescription());
        
        calendarDialog(activity,intent);
    }    

    public void functionCommentTwitter(Activity activity, EventItem event) {
        Log.d(TAG, "functionCommentTwitter: " + event);
        
        // Hands the comment screen the event, this manager, and the TwitterProcessor singleton
        // under COMMENT_PROCESSOR.
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("ITEM_ATTACHED", event);
        intent.putExtra("ITEM_MANAGER", this);
        intent.putExtra("COMMENT_PROCESSOR", TwitterProcessor.getInstance());
        activity.startActivity(intent);
    }

    /**
     * The parameters are final because the anonymous Yes listener uses them after this method has
     * returned.
     */
    private void calendarDialog(final Activity activity,final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.calendar_dialog_title));
	    // The dialog is not cancelable, so the user must press Yes or No, and No only closes it.
	    builder.setMessage(activity.getString(R.string.AddToSmartphonesCalendar))
		      .setCancelable(false)
		      .setNegativeButton(activity.getString(R.string.No), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {}
		        })
		        .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		try {
		        			// Any exception from starting the intent, such as
		        			// ActivityNotFoundException when no installed app accepts it, becomes
		        			// a short toast instead of escaping the click handler.
		        			activity.startActivity(intent);
		        		} catch (Exception e) {
		        			Toast.makeText(activity.getApplicationContext(), 
		        					activity.getString(R.string.not_calendar_app), 
		        					Toast.LENGTH_SHORT).show();
		        		}
		        	}
		        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
