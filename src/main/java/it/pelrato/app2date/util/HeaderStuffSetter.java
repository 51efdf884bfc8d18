/*
 * Static helpers for an activity whose layout holds the logo, weather labels and weather frame
 * views. The logo is looked up in the application's database by the value of getUC(), and when it
 * is missing it can be queued on FileDownloader. The labels show today's stored forecast, and
 * tapping the frame opens ItemListActivity with the MeteoManager instance.
 */
package it.pelrato.app2date.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.MeteoItem;
import it.pelrato.app2date.manager.MeteoManager;
import it.pelrato.skimobile.R;

/** Fills the area header: the area's logo and today's forecast. */
public class HeaderStuffSetter {

	/**
	 * Without a listener, a missing logo is not downloaded, so the view keeps whatever image it
	 * had.
	 */
	public static void setAreaLogo(Activity activity) {
		setAreaLogo(activity, null);
	}

	/** When the logo is not downloaded yet, its key is queued with the listener */
	public static void setAreaLogo(Activity activity, ImageQueueListener listener) {
		ImageView logoView = (ImageView) activity.findViewById(R.id.imv_logo);
		HttpUtilApp app = (HttpUtilApp) activity.getApplication();
		String uc = app.getUC();
		Bitmap logo = app.getDb().getAreaLogo(uc);
		if (logo != null) {
			logoView.setImageBitmap(logo);
		} else if (listener != null) {
			FileDownloader.addToQueue(app.getDb().getAreaLogoKey(uc), logoView, listener);
			FileDownloader.downloadQueue();
		}
	}

	public static void setAreaMeteo(final Activity activity) {
		HttpUtilApp app = (HttpUtilApp) activity.getApplication();
		MeteoItem meteo = app.getDb().getTodayMeteoFromDB();
		TextView label = (TextView) activity.findViewById(R.id.label_meteo);
		TextView details = (TextView) activity.findViewById(R.id.label_meteo_details);
		// When there is no forecast for today, both labels are set to empty text.
		label.setText(meteo == null ? "" : meteo.getText());
		details.setText(meteo == null ? "" : meteo.getDetails());
		activity.findViewById(R.id.fl_meteo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, ItemListActivity.class);
				intent.putExtra(ItemListActivity.ITEM_MANAGER, MeteoManager.getInstance());
				activity.startActivity(intent);
			}
		});
	}
}
