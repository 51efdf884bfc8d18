/*
 * Keeps the tracks of one ski map filtered by a mode, either pistes (MODE_PISTE) or lifts
 * (MODE_LIFTS), and tracks of type 0 appear in both. setSkimap stores the map and builds the
 * filtered list for the current mode. The toolbar buttons only change the mode and ask the list
 * activity to refresh. getItemList then sees that mode differs from prevMode and rebuilds the
 * list. The singleton and the toolbar view are static and shared.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.skimap.data.model.SkiMap;
import it.pelrato.app2date.skimap.data.model.SkiTrack;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Manager for ski tracks. Manages the list containing the pistes or the lifts of a ski map.
 *
 */

public class SkiTrackManager implements ItemManager, Serializable
{
    private static final long serialVersionUID = 0L;

    private static final String TAG = "SkiTrackManager";

    /**
     * These values are compared directly with SkiTrack.getType(), so they must equal the track
     * type codes; type 0 matches neither and is always included.
     */
    public static final int MODE_PISTE = 1;
    public static final int MODE_LIFTS = 2;


    private static SkiTrackManager instance;

    private List<SkiTrack> itemList;
    private SkiMap skimap;

    /**
     * Current filter mode, changed by the toolbar buttons.
     */
    private int mode = MODE_PISTE;

    /**
     * Mode the current itemList was built for; when it differs from mode, getItemList rebuilds the
     * list.
     */
    private int prevMode = mode;



    private SkiTrackManager() {  }

    public static SkiTrackManager getInstance() {
        if (instance == null) {
            instance = new SkiTrackManager();
        }

        return instance;
    }


    /**
     * A null map is ignored and leaves the previous map and list in place. Example: tracks of
     * types 0, 1 and 2 with mode MODE_PISTE give a list of the type 0 and type 1 tracks.
     */
    public void setSkimap(SkiMap skimap) {
        if (skimap != null) {
            this.skimap = skimap;

            this.itemList = new ArrayList<SkiTrack>();

            // Type 0 tracks are shown in every mode
            for (SkiTrack st : skimap.get_tracks()) {
                if (st.getType() == 0 || st.getType() == mode) {
                    this.itemList.add(st);
                }
            }

            this.prevMode = this.mode;
        }
    }


    @Override
    public List<SkiTrack> getItemList(Activity act) {

        Log.d(TAG, "get skitracks");

        // Before any map is set, a new empty list is returned on each call rather than null; it is
        // not stored, so changes made to it are lost.
        if (this.itemList == null) {
            return new ArrayList<SkiTrack>();
        }

        // Lazy rebuild from skimap on the next read after a toolbar switch; for example, after
        // switching to MODE_LIFTS the list holds the type 0 and type 2 tracks.
        if (this.mode != prevMode && this.skimap != null) {
            this.itemList = new ArrayList<SkiTrack>();

            for (SkiTrack st : skimap.get_tracks()) {
                if (st.getType() == 0 || st.getType() == mode) {
                    this.itemList.add(st);
                }
            }

            this.prevMode = this.mode;
        }

        return this.itemList;
    }


    @Override
    public boolean onItemClick(Activity act, ListableItem item) {
        return false;
    }


    @Override
    public void functionMap(Activity act, DetailableItem item) {
    }

	@Override
	public void functionAr(Activity act, DetailableItem item) {}


    /**
     * Shared static toolbar state: the view is inflated once, and the activity is replaced on each
     * call so the handlers refresh the latest list screen.
     */
    private static View toolbarView;
    private static ItemListActivity toolbarListActivity;

    @Override
    public View getToolbarView(ItemListActivity ila) {

        if (toolbarView == null) {
            toolbarView = ila.getLayoutInflater().inflate(R.layout.toolbar_2, null);
        }

        toolbarListActivity = ila;

        ImageView imgView1 = (ImageView) toolbarView.findViewById(R.id.tool_button_1_img);
        ImageView imgView2 = (ImageView) toolbarView.findViewById(R.id.tool_button_2_img);
        ((TextView) toolbarView.findViewById(R.id.tool_button_1_txt)).setText(toolbarListActivity.getResources().getString(R.string.Pistes));
        ((TextView) toolbarView.findViewById(R.id.tool_button_2_txt)).setText(toolbarListActivity.getResources().getString(R.string.Lifts));

        // The yellow image marks the active mode; any mode other than MODE_LIFTS is reset to
        // MODE_PISTE here.
        if (mode == MODE_LIFTS) {
            imgView1.setImageResource(R.drawable.piste);
            imgView2.setImageResource(R.drawable.lift_yellow);
        }
        else {
            this.mode = MODE_PISTE;

            imgView1.setImageResource(R.drawable.piste_yellow);
            imgView2.setImageResource(R.drawable.lift);
        }

        ImageButton modeButton1 = (ImageButton) toolbarView.findViewById(R.id.tool_button_1);
        modeButton1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the mode changes here; the list itself is rebuilt by getItemList on its
                // next call, not in this handler.
                mode = MODE_PISTE;

                ImageView iv1 = (ImageView) toolbarView.findViewById(R.id.tool_button_1_img);
                iv1.setImageResource(R.drawable.piste_yellow);

                ImageView iv2 = (ImageView) toolbarView.findViewById(R.id.tool_button_2_img);
                iv2.setImageResource(R.drawable.lift);

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });

        ImageButton modeButton2 = (ImageButton) toolbarView.findViewById(R.id.tool_button_2);
        modeButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mode = MODE_LIFTS;

                ImageView iv1 = (ImageView) toolbarView.findViewById(R.id.tool_button_1_img);
                iv1.setImageResource(R.drawable.piste);

                ImageView iv2 = (ImageView) toolbarView.findViewById(R.id.tool_button_2_img);
                iv2.setImageResource(R.drawable.lift_yellow);

                toolbarListActivity.notifyAdapterDataChanged();
            }
        });


        return toolbarView;
    }


}
