/*
 * Builds the grouped list of acts for the list screen, and sends a tap on an act to either a track
 * list or a ski map. getItemList reads act types from the application's database. It emits each
 * type that has acts as a header, followed by those of its acts that pass the static filter, and
 * remembers along the way an act with positive majority. Until getToolbarView creates the filter,
 * every act passes. getToolbarView also wires three buttons that change the filter flag, recolour
 * their labels and ask the list activity to refresh. The singleton, filter, toolbar view and list
 * activity are static, so every caller shares them.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.ActItem;
import it.pelrato.app2date.item.AtypeItem;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.manager.filter.ActFilter;
import it.pelrato.app2date.skimap.SkimapActivity;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActManager implements ItemManager, Serializable {

    private static final long serialVersionUID = 0;

    private static final String TAG = "ActManager";

    /**
     * Set by getToolbarView and read later by the button listeners to fetch colours and trigger a
     * refresh.
     */
    private static ItemListActivity toolbarListActivity;
    private static ActManager instance;

    /**
     * While this is null, getItemList lets every act through; each getToolbarView call replaces it
     * with a new FLAG_ANY filter.
     */
    private static ActFilter filter;
    private static View toolbarView;

    /**
     * Cached act with positive majority; getItemList and findMajorAct set it, and neither clears
     * it.
     */
    private ActItem majorAct;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ActManager getInstance() {
        if (instance == null)
            instance = new ActManager();
        return instance;
    }

    private ActManager() {
    }

    /**
     * Returns a flat list that mixes headers and acts. For example, type A with acts a1 and a2 and
     * type B with no acts give [A, a1, a2] when both acts pass, and B is dropped. A header is
     * still added when the filter rejects all of its acts.
     */
    public List<ListableItem> getItemList(Activity activity) {
        HttpUtilApp application = (HttpUtilApp)activity.getApplication();
        List<ListableItem> listItems = new ArrayList<ListableItem>();
        List<AtypeItem> rawItemList = application.getDb().getAtypesFromDb();
        List<ActItem> actList;

        for (AtypeItem atype: rawItemList) {
            actList = atype.getActList();
            // Types whose act list is null or empty get no header at all.
            if (actList == null || actList.size() <= 0)
                continue;
            listItems.add(atype);
            for (ActItem act: actList) {
                // This check runs before the filter, so majorAct is updated even by hidden acts,
                // and a later matching act overwrites an earlier one.
                if (act.getMajority() > 0)
                    majorAct = act;
                if (filter == null || filter.passes(act))
                    listItems.add(act);
            }
        }
        return listItems;
    }

    /**
     * Returns the cached majorAct if set. Otherwise it scans the database through the global
     * HttpUtilApp instance, then caches and returns the first act with positive majority, or
     * returns null when none exists.
     */
    public ActItem findMajorAct() {
        if (majorAct != null)
            return majorAct;

        HttpUtilApp app = HttpUtilApp.getInstance();
        List<AtypeItem> rawItemList = app.getDb().getAtypesFromDb();
        List<ActItem> actList;

        for (AtypeItem atype: rawItemList) {
            actList = atype.getActList();
            if (actList == null || actList.size() <= 0)
                continue;
            for (ActItem act: actList) {
                if (act.getMajority() > 0) {
                    majorAct = act;
                    return majorAct;
                }
            }
        }
        return null;
    }

    /**
     * Only logs and returns false when item is null or not an ActItem, such as a type header;
     * otherwise it starts a new screen and returns true.
     */
    public boolean onItemClick(Activity activity, ListableItem item) {
        boolean proceed = true;

        if ( item == null || !(item instanceof ActItem) ) {
            Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
            proceed = false;
        } else {
            Log.d(TAG, "ActItem selected: " + item.getItemTitle());
            ActItem actItem = (ActItem)item;
            // An act without a ski map opens another list screen, driven by the shared
            // AtrackManager.
            if (actItem.getSkimap() == null) {
                Intent intent = new Intent(activity, ItemListActivity.class);
                AtrackManager man = AtrackManager.getInstance();
                // Set before putExtra, so the manager handed to the new screen already holds a
                // sorted copy of this act's tracks.
                man.setAtrackList(actItem.getAtrackList());
                intent.putExtra("ITEM_MANAGER", man);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, SkimapActivity.class);
                intent.putExtra("SKIMAP_ATTACH", actItem.getSkimap());
                activity.startActivity(intent);
            }
        }
        return proceed;
    }

    public void functionMap(Activity activity, DetailableItem item) {

    }

    public void functionAr(Activity activity, DetailableItem item) {

    }

    /**
     * Inflates a new toolbar on every call and resets the filter to show all acts, with the All
     * label in yellow to match. Each button sets one flag, paints its own label yellow and the
     * other two white, then asks the list activity to refresh.
     */
    public View getToolbarView(ItemListActivity activity) {
        toolbarView = activity.getLayoutInflater().inflate(R.layout.toolbar_3, null);
        // flag 0: show all activities
        filter = new ActFilter(ActFilter.FLAG_ANY);

        toolbarListActivity = activity;

        final TextView winterText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
        winterText.setText(toolbarListActivity.getResources().getString(R.string.Winter));
        winterText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        final TextView summerText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
        summerText.setText(toolbarListActivity.getResources().getString(R.string.Summer));
        summerText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

        final TextView allText = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
        allText.setText(toolbarListActivity.getResources().getString(R.string.All));
        allText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

        ImageButton filterButton1 = (ImageButton)toolbarView.findViewById(R.id.tool_button_1);
        filterButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The labels are looked up again through the static toolbarView, so a handler
                // always recolours the most recently inflated toolbar.
                filter.setFilterFlag(ActFilter.FLAG_WINTER);

                final TextView winterText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
                winterText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

                final TextView summerText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
                summerText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                final TextView allText = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
                allText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton2 = (ImageButton)toolbarView.findViewById(R.id.tool_button_2);
        filterButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filter.setFilterFlag(ActFilter.FLAG_SUMMER);

                final TextView winterText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
                winterText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                final TextView summerText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
                summerText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

                final TextView allText = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
                allText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        ImageButton filterButton3 = (ImageButton)toolbarView.findViewById(R.id.tool_button_3);
        filterButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filter.setFilterFlag(ActFilter.FLAG_ANY);
                final TextView winterText = (TextView)toolbarView.findViewById(R.id.tool_button_1_txt);
                winterText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                final TextView summerText = (TextView)toolbarView.findViewById(R.id.tool_button_2_txt);
                summerText.setTextColor(toolbarListActivity.getResources().getColor(R.color.white));

                final TextView allText = (TextView)toolbarView.findViewById(R.id.tool_button_3_txt);
                allText.setTextColor(toolbarListActivity.getResources().getColor(R.color.list_yellow));

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });
        return toolbarView;
    }

    public ActItem getMajorAct() {
        return majorAct;
    }

    public void setMajorAct(ActItem majorAct) {
        this.majorAct = majorAct;
    }
}
