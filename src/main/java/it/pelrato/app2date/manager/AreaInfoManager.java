/*
 * Reads the area's operator record from the database owned by the activity's HttpUtilApp
 * application object.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;

import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.util.HttpUtilApp;

public class AreaInfoManager {
    public static OperatorItem getAreaInfo(Activity activity) {
        HttpUtilApp application = (HttpUtilApp)activity.getApplication();
        return application.getDb().getAreaInfoFromDb();
    }
}
