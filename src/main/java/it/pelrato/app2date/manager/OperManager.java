/*
 * Holds one shared list of operator items and turns user actions on them into activity launches. A
 * caller loads the list with setOperList, and list screens read it back through getItemList. A
 * click opens the map for promotional operators and the detail screen for the others, passing this
 * manager along in the intent. getToolbarView builds a shared two-button toolbar whose buttons
 * re-sort that same list with an OperSorter and ask the current list activity to redraw.
 * functionRating and functionBusyCal launch the comment list and a calendar view for one operator.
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
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.sorter.OperSorter;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Manager for Skioperators. Manages the arraylist containing the Operators.
 *
 */

public class OperManager implements ItemManager, Serializable
{
    /**
     * Fixed stream version, so the serialization identity does not depend on the default value
     * computed from the class shape.
     */
    private static final long serialVersionUID = 0L;

    private static final String TAG = "OperManager";


    /**
     * Single instance shared by all callers; being static, it is not part of the serialized state
     * of the manager.
     */
    private static OperManager instance;

    private List<OperatorItem> itemList;



    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OperManager getInstance() {
        if (instance == null) {
            instance = new OperManager();
        }

        return instance;
    }

    private OperManager() {  }



    @Override
    public boolean onItemClick(Activity act, ListableItem item) {
        // Stays true unless the item is null or not an OperatorItem; in that case nothing is
        // launched and false is returned.
        boolean result = true;

        if (item == null || !(item instanceof OperatorItem)) {
            Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
            result = false;
        }
        else {
            OperatorItem opItem = (OperatorItem) item;

            // Promotional operators open the map instead of the details
            if (opItem.isPromo()) {
                this.functionMap(act, opItem);
            }
            else {
                Intent i = new Intent(act, ItemDetailsActivity.class);
                i.putExtra("ITEM_ATTACHED", item);
                // The manager can travel as an extra because this class implements Serializable.
                i.putExtra("ITEM_MANAGER", this);

                act.startActivity(i);
            }
        }

        return result;
    }


    /**
     * Copies the elements into a new ArrayList sized to the input, so later adds or removes on the
     * caller's list do not change this manager; the items themselves are shared. Passing null
     * clears the list.
     */
    public void setOperList(List<OperatorItem> list) {
        if (list != null) {
            this.itemList = new ArrayList<OperatorItem>(list.size());
            this.itemList.addAll(list);
        }
        else {
            this.itemList = null;
        }
    }


    @Override
    public List<OperatorItem> getItemList(Activity act) {
        // Returns the internal list itself, not a copy, so callers see the order set by the
        // toolbar sorter; it is null until setOperList is given a list.
        return this.itemList;
    }


    @Override
    public void functionMap(Activity act, DetailableItem item) {
        Log.d(TAG, "Requested map for: " + item.getItemTitle());
        // Opens the map screen with only the item attached and no manager.
        Intent i = new Intent(act, MapGoogleActivity.class);
        i.putExtra("ITEM_ATTACHED", item);

        act.startActivity(i);
    }

	@Override
	public void functionAr(Activity act, DetailableItem item) {}


    /**
     * Static toolbar state: the view is inflated once and reused, while the activity reference is
     * replaced on each call so the click handlers refresh whichever list screen asked last.
     */
    private static View toolbarView;
    private static ItemListActivity toolbarListActivity;
    private static OperSorter sorter;

    @Override
    public View getToolbarView(ItemListActivity ila) {

        if (toolbarView == null) {
            toolbarView = ila.getLayoutInflater().inflate(R.layout.toolbar_2, null);
        }

        if (sorter == null) {
            // Every call resets sorting to mode 1 and sorts the list, so a reopened list always
            // starts in the first button's order, matching the yellow highlight set on tView1
            // below.
            sorter = new OperSorter(1);
        } else {
            sorter.setMode(1);
        }
        sorter.sort(itemList);

        toolbarListActivity = ila;

        TextView tView1 = (TextView) toolbarView.findViewById(R.id.tool_button_1_txt);
        tView1.setText(toolbarListActivity.getResources().getString(R.string.AZ));
        tView1.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

        TextView tView2 = (TextView) toolbarView.findViewById(R.id.tool_button_2_txt);
        tView2.setText(toolbarListActivity.getResources().getString(R.string.ByTown));
        tView2.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        ImageButton filterButton1 = (ImageButton) toolbarView.findViewById(R.id.tool_button_1);
        // Listeners are set again on each call, replacing the previous ones; each sets its sort
        // mode, re-sorts itemList, moves the yellow highlight to its own label and calls
        // notifyAdapterDataChanged so the list redraws.
        filterButton1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                sorter.setMode(1);
                sorter.sort(itemList);

                TextView tv1 = (TextView) toolbarView.findViewById(R.id.tool_button_1_txt);
                tv1.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

                TextView tv2 = (TextView) toolbarView.findViewById(R.id.tool_button_2_txt);
                tv2.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });

        ImageButton filterButton2 = (ImageButton) toolbarView.findViewById(R.id.tool_button_2);
        filterButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Mode 2 pairs with the second button, whose label comes from R.string.ByTown.
                sorter.setMode(2);
                sorter.sort(itemList);

                TextView tv1 = (TextView) toolbarView.findViewById(R.id.tool_button_1_txt);
                tv1.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                TextView tv2 = (TextView) toolbarView.findViewById(R.id.tool_button_2_txt);
                tv2.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });


        return toolbarView;
    }


    /**
     * Configures the shared CommentManager for this operator and opens ItemListActivity with it as
     * the ITEM_MANAGER extra, so the list screen is driven by that manager instead of this one.
     */
    public void functionRating(Activity activity, OperatorItem item) {
        Intent intent = new Intent(activity, ItemListActivity.class);

        // Creiamo un manager per i commenti, calibrato sull'item ricevuto
        CommentManager manager = CommentManager.getInstance();
        manager.setOperator(item);

        // Carichiamo nel contesto (da leggere in getIntent())
        intent.putExtra("ITEM_MANAGER", manager);

        activity.startActivity(intent);
    }


    public void functionBusyCal(Activity activity, OperatorItem item)
    {
        // The data is null, so the intent is matched by its MIME type alone; the operator travels
        // as the ITEM_ATTACHED extra.
        Intent calendarIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(null, "vnd.android.cursor.dir/vnd.exina.android.calendar.date");
        calendarIntent.putExtra("ITEM_ATTACHED", item);
        activity.startActivity(calendarIntent);

    }

}
