/*
 * Backs a weather screen that switches between forecast rows and webcam rows, with a static mode
 * field picking which database list getItemList returns. getToolbarView reuses one two-button
 * toolbar whose clicks set the mode, swap the highlighted icons and ask the list activity to
 * refresh. onItemClick opens the webcam screen for selectable webcam rows.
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
import it.pelrato.app2date.activity.WebcamActivity;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.WebcamItem;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.Serializable;
import java.util.List;

public class MeteoManager implements ItemManager, Serializable {
	private static final String TAG = "MeteoManager";
	private static final long serialVersionUID = 0L;

	public static final int MODE_FORECASTS = 0;
	public static final int MODE_WEBCAMS = 1;

    // static variables used to implement the singleton
    private static MeteoManager instance = null;
    private static ItemListActivity toolbarListActivity;
    private static View toolbarView;
    /**
     * This field is static, so the mode survives across activities and getInstance calls. Any
     * value other than MODE_WEBCAMS is treated as MODE_FORECASTS and rewritten to it.
     */
    private static int mode = MODE_FORECASTS;

    public static MeteoManager getInstance() {
        if(instance == null) {
        	instance = new MeteoManager();
        }
        return instance;
    }

    private MeteoManager() {
        // Resets the shared static mode to forecasts when the single instance is created.
        mode = MODE_FORECASTS;
    }

    @Override
    public List<? extends ListableItem> getItemList(Activity activity) {
        HttpUtilApp application = (HttpUtilApp) activity.getApplication();
        // Only MODE_WEBCAMS selects webcams. For example, after setMode(5) this branch is skipped,
        // mode becomes 0 and forecasts are returned. No section heading is added here; the
        // database list is returned as it is.
        if(mode == MODE_WEBCAMS) {
        	return application.getDb().getWebcamsFromDB();
        }
        else
        {
        	// defaults to forecasts
            mode = MODE_FORECASTS;
        	return application.getDb().getAllMeteoFromDB();
        }
    }

    @Override
    public boolean onItemClick(Activity activity, ListableItem item) {
        // Only webcam items not flagged ultimate open WebcamActivity. Forecast rows and ultimate
        // items return false and are logged at debug level rather than as errors.
        if(item != null && !item.isUltimate() && item instanceof WebcamItem) {
            Log.d(TAG, "WebcamItem selected: " + item.getItemTitle());

            Intent intent = new Intent(activity, WebcamActivity.class);
            intent.putExtra("ITEM_ATTACHED", item);
            activity.startActivity(intent);

            return true;
        }
        Log.d(TAG, "Item not clickable: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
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
    	// The view is inflated once and kept. Later calls reuse it, store the new activity and
    	// attach fresh listeners, which replace the previous ones.
    	if(toolbarView == null) {
        	toolbarView = activity.getLayoutInflater().inflate(R.layout.toolbar_2, null);
        }
    	
    	toolbarListActivity = activity;
    	
        ImageView imageView1 = (ImageView)toolbarView.findViewById(R.id.tool_button_1_img);
        ImageView imageView2 = (ImageView)toolbarView.findViewById(R.id.tool_button_2_img);
        ((TextView)toolbarView.findViewById(R.id.tool_button_1_txt)).setText(toolbarListActivity.getResources().getString(R.string.Forecast));
        ((TextView)toolbarView.findViewById(R.id.tool_button_2_txt)).setText(toolbarListActivity.getResources().getString(R.string.Webcams));

        // Icons are set from the current mode, so a reused toolbar shows the mode carried over
        // from earlier screens.
        if(mode == MODE_WEBCAMS) {
        	imageView1.setImageResource(R.drawable.meteo_forecast);
            imageView2.setImageResource(R.drawable.webcam_yellow);
        }
        else
        {
            // defaults to forecasts
            mode = MODE_FORECASTS;
        	imageView1.setImageResource(R.drawable.meteo_forecast_yellow);
            imageView2.setImageResource(R.drawable.webcam);
        }

    	ImageButton modeButton1 = (ImageButton)toolbarView.findViewById(R.id.tool_button_1);
        modeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is changed before notifyAdapterDataChanged, so any reload that calls
                // getItemList gets the list for the new mode.
                mode = MODE_FORECASTS;
                ((ImageView)toolbarView.findViewById(R.id.tool_button_1_img)).setImageResource(R.drawable.meteo_forecast_yellow);
                ((ImageView)toolbarView.findViewById(R.id.tool_button_2_img)).setImageResource(R.drawable.webcam);
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });

        ImageButton modeButton2 = (ImageButton)toolbarView.findViewById(R.id.tool_button_2);
        modeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE_WEBCAMS;
                ((ImageView)toolbarView.findViewById(R.id.tool_button_1_img)).setImageResource(R.drawable.meteo_forecast);
                ((ImageView)toolbarView.findViewById(R.id.tool_button_2_img)).setImageResource(R.drawable.webcam_yellow);
                toolbarListActivity.notifyAdapterDataChanged();
            }
        });

		return toolbarView;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Writes the shared static mode without touching the toolbar icons or notifying the activity.
	 * The change shows at the next getItemList or getToolbarView call.
	 */
	public void setMode(int mode) {
		MeteoManager.mode = mode;
	}
}
