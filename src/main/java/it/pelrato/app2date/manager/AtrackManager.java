/*
 * Holds the track list shown for one act and handles its sorting toolbar and taps. ActManager
 * passes in a copy of an act's tracks through setAtrackList, which sorts them with the current
 * sorter if one exists. getItemList returns that same list, so the toolbar buttons sort in place
 * what the screen shows once the activity refreshes. Tapping a track opens a details screen that
 * carries the track and this manager, and functionMap opens a map for an item. The sorter, toolbar
 * view and list activity are static and shared by every caller.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.activity.MapGoogleActivity;
import it.pelrato.app2date.item.AtrackItem;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.manager.sorter.AtrackSorter;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AtrackManager implements ItemManager, Serializable {
    private static final long serialVersionUID = 0;

    private static final String TAG = "AtrackManager";
	
    private static AtrackManager instance;
    /**
     * Null until the first getToolbarView call; after that it is kept, so setAtrackList reuses the
     * most recently chosen mode.
     */
    private static AtrackSorter sorter;

    private static ItemListActivity toolbarListActivity;
    /**
     * Inflated once and reused by later calls, which register new listeners on the same buttons.
     */
    private static View toolbarView;
	
	/**
	 * An instance field, so it travels with the manager when the manager is put into an intent; it
	 * is null after setAtrackList(null).
	 */
	private List<AtrackItem> itemList;

    public static AtrackManager getInstance() {
        if (instance == null)
            instance = new AtrackManager();
        return instance;
    }

    private AtrackManager() {
    }

    /**
     * Logs and returns false for a null item or one that is not an AtrackItem. Otherwise it starts
     * the details screen with the item and this manager, and returns true.
     */
    public boolean onItemClick(Activity activity, ListableItem item) {
        boolean proceed = true;

        if ( item == null || !(item instanceof AtrackItem) ) {
            Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
            proceed = false;
        } else {
            Log.d(TAG, "AtrackItem selected: " + item.getItemTitle());
            Intent intent = new Intent(activity, ItemDetailsActivity.class);
            intent.putExtra("ITEM_ATTACHED", item);
            intent.putExtra("ITEM_MANAGER", this);
            activity.startActivity(intent);
        }
        return proceed;
    }

	/**
	 * Copies the given list, so sorting never reorders the caller's list, such as an act's own
	 * track list. A null argument clears the current list.
	 */
	public void setAtrackList(List<AtrackItem> list) {
		if (list != null) {
            this.itemList = new ArrayList<AtrackItem>(list.size());
            this.itemList.addAll(list);
            if (sorter != null)
                sorter.sort(this.itemList);
        } else {
            this.itemList = null;
        }
	}

	public List<AtrackItem> getItemList(Activity activity) {
		return itemList;
	}

    /**
     * The item's title is logged first, so a null item throws before any intent is built.
     */
    public void functionMap(Activity activity, DetailableItem item) {
        Log.d(TAG, "Requested map for: " + item.getItemTitle());
        Intent intent = new Intent(activity, MapGoogleActivity.class);
        intent.putExtra("ITEM_ATTACHED", item);
        activity.startActivity(intent);
    }

    public void functionAr(Activity activity, DetailableItem item) {

    }

    /**
     * Each call resets the sort mode, re-sorts the current list and highlights the A-Z label.
     * Reopening the toolbar therefore always starts from name order, even after Difficulty was
     * chosen.
     */
    public View getToolbarView(ItemListActivity activity) {
        if (toolbarView == null)
            toolbarView = activity.getLayoutInflater().inflate(R.layout.toolbar_2, null);

        // mode 1: sort by name A-Z
        if (sorter == null)
            sorter = new AtrackSorter(1);
        else
            sorter.setMode(1);

        // Sorts in place the same list object that getItemList hands out.
        sorter.sort(itemList);

        toolbarListActivity = activity;

        final TextView azText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
        azText.setText(toolbarListActivity.getResources().getString(R.string.AZ));
        azText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

        final TextView diffText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
        diffText.setText(toolbarListActivity.getResources().getString(R.string.Difficulty));
        diffText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        ImageButton sortButton1 = (ImageButton)toolbarView.findViewById(R.id.tool_button_1);
        sortButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sorter.setMode(1);
                // The field is read at click time, so the list sorted is whichever one
                // setAtrackList stored most recently.
                sorter.sort(itemList);
                final TextView azText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
                azText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                final TextView diffText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
                diffText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton sortButton2 = (ImageButton)toolbarView.findViewById(R.id.tool_button_2);
        sortButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches to mode 2 and moves the yellow highlight to the Difficulty label; the
                // list shows the new order only after notifyAdapterDataChanged.
                sorter.setMode(2);
                sorter.sort(itemList);
                final TextView azText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
                azText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));
                final TextView diffText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
                diffText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });

       return toolbarView;
    }
}
