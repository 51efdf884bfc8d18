/*
 * Lists the items an ItemManager returns, with the manager passed as an intent extra. On every
 * start the activity reads the manager again, puts the manager's toolbar where the placeholder (or
 * the previous toolbar) sits, and rebuilds the adapter. The list always begins and ends with an
 * empty SectionItem, and clicks are passed to the manager by position.
 */
package it.pelrato.app2date.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.pelrato.app2date.adapter.ItemsAdapter;
import it.pelrato.app2date.item.ListableItem;
import it.pelrato.app2date.item.SectionItem;
import it.pelrato.app2date.list.CommonAdapter;
import it.pelrato.app2date.list.ListActivityInterface;
import it.pelrato.app2date.manager.ItemManager;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.HeaderStuffSetter;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends ListActivity implements ListActivityInterface, OnClickListener {
    private static final String TAG = "ItemListActivity";
    
    public static final String ITEM_MANAGER = "ITEM_MANAGER";
    
    private List<ListableItem> itemList;
    private ItemsAdapter itemsAdapter;
    
    private TextView actionBack;

	/**
	 * Replaced on each onStart from the extras. It stays at its old value if the extra is not an
	 * ItemManager.
	 */
	private ItemManager manager;

	/**
	 * The toolbar currently in the layout. After the first start the placeholder is gone, so later
	 * starts replace this view instead.
	 */
	private View toolbarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list);
        
        HeaderStuffSetter.setAreaLogo (this);

        actionBack = (TextView) findViewById(R.id.back);
        actionBack.setOnClickListener(this);
    }
    
	@Override
	public void onStart() {
		super.onStart();

        // onStart runs each time the screen comes back to the front, so the weather area, toolbar
        // and list are all rebuilt then.
        HeaderStuffSetter.setAreaMeteo (this);

        Object im = getIntent().getExtras().get(ITEM_MANAGER);
        if (im!=null && im instanceof ItemManager) manager = (ItemManager) im;
        if (manager==null)
        	Log.e(TAG, "Problems with manager: "+ (im==null? "NULL" : im.getClass().getCanonicalName()));
        if (manager!=null) {
        	View newToolbarView = manager.getToolbarView(this);
        	if (newToolbarView != null) {
        		View toolbarPlaceholderView = toolbarView;
        		if (toolbarPlaceholderView == null) toolbarPlaceholderView = findViewById(R.id.toolbar_placeholder);
        		ViewGroup parent = (ViewGroup) toolbarPlaceholderView.getParent();
        		int index = parent.indexOfChild(toolbarPlaceholderView);
        		// Remove view from previous parent
        		if (newToolbarView.getParent() != null) ((ViewGroup)newToolbarView.getParent()).removeView(newToolbarView);
        		// Remove placeholder and add new view at its place
        		parent.removeView(toolbarPlaceholderView);
        		// Inserting at the old index keeps the toolbar in the same position among its
        		// siblings.
        		parent.addView(newToolbarView, index);
        		toolbarView = newToolbarView;
        	}
        	
        	setListAdapter( createListAdapter() );
        }
        
	}
	
	/**
	 * Requires a non-null manager. The same list object is reused so the adapter holding it sees
	 * the new contents. For example, 3 manager items give 5 entries, with fillers at positions 0
	 * and 4.
	 */
	private void refreshItems() {
		if (itemList == null) itemList = new ArrayList<ListableItem>();
		else itemList.clear();
		SectionItem topFillerItem = new SectionItem();
		SectionItem bottomFillerItem = new SectionItem();
		itemList.add(topFillerItem);
		itemList.addAll( manager.getItemList(this) );
		itemList.add(bottomFillerItem);
	}
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public CommonAdapter createListAdapter() {
		refreshItems();
		itemsAdapter = new ItemsAdapter(itemList, this);
		itemsAdapter.notifyDataSetChanged();
		return itemsAdapter;
	}
	
	/**
	 * Requires that createListAdapter has already run, since it uses itemsAdapter directly.
	 */
	public void notifyAdapterDataChanged() {
		refreshItems();
		itemsAdapter.notifyDataSetChanged();
	}
    
    public void backButtonPressed (View v) {
    	finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Consumes the back key and closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    ret = true; 
		} else
		    ret = super.onKeyDown(keyCode, event);
		return ret;
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The position includes the filler rows, so a click on a filler passes that SectionItem to
    	// the manager as well.
    	ListableItem item = itemList.get(position);
    	manager.onItemClick(this, item);
    }
    
    @Override
	public void onClick(View v) {
    	finish();
	}

    
	@Override
	protected void onDestroy() {
		// Empties the shared picture cache when the list screen is destroyed.
		DbHelper.clearPicCache();
		System.gc();
		 super.onDestroy();
	}

	public ItemManager getManager() {
		return manager;
	}

	public void setManager(ItemManager manager) {
		this.manager = manager;
	}
    
}
