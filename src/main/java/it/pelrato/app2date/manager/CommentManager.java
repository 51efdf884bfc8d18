/*
 * Serves one operator's comment list to the list screen and opens a details screen when a comment
 * is tapped. setOperator supplies the list. Until it does, or when that list is null, getItemList
 * returns a new empty list. There is no toolbar, so getToolbarView returns null.
 */
package it.pelrato.app2date.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import it.pelrato.app2date.activity.ItemDetailsActivity;
import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.CommentItem;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.OperatorItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentManager implements ItemManager, Serializable {


    private static final long serialVersionUID = 0;

    private static final String TAG = "CommentManager";
	
    private static CommentManager instance;

	private List<CommentItem> itemList;

    public static CommentManager getInstance() {
        if (instance == null)
            instance = new CommentManager();
        return instance;
    }

    private CommentManager() {
    }

	/**
	 * A null operator leaves the previous list in place. Otherwise the list returned by
	 * getCommentList is stored as is, without copying.
	 */
	public void setOperator(OperatorItem o) {
		if (o != null)
			this.itemList = o.getCommentList();
	}

	public List<CommentItem> getItemList(Activity activity) {
		if (itemList == null) {
            return new ArrayList<CommentItem>();
        } else {
            return itemList;
        }
	}

	public void functionMap(Activity activity, DetailableItem item) {

	}

	public void functionAr(Activity activity, DetailableItem item) {

	}

    /**
     * Logs and returns false for a null item or one that is not a CommentItem. Otherwise it opens
     * the details screen with the comment and this manager, and returns true.
     */
    public boolean onItemClick(Activity activity, ListableItem item) {
        boolean proceed = true;

        if ( item == null || !(item instanceof CommentItem) ) {
            Log.e(TAG, "Wrong item passed: " + (item == null ? "null" : item.getClass().toString() + ", " + item.getItemTitle()));
            proceed = false;
        } else {
            Log.d(TAG, "Comment selected: " + item.getItemTitle());
            Intent intent = new Intent(activity, ItemDetailsActivity.class);
            intent.putExtra("ITEM_ATTACHED", item);
            intent.putExtra("ITEM_MANAGER", this);
            activity.startActivity(intent);
        }
        return proceed;
    }

    public View getToolbarView(ItemListActivity activity) {
        return null;
    }
}
