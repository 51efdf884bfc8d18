package it.pelrato.app2date.manager;

import android.app.Activity;
import android.view.View;

import it.pelrato.app2date.activity.ItemListActivity;
import it.pelrato.app2date.item.DetailableItem;
import it.pelrato.app2date.item.ListableItem;

import java.util.List;

/*
 * 
 * The ItemManager interface allows the ItemListActivity
 * to change its own content, without knowing how to retrieve
 * the data itself; for this aim, ItemManager must be passed to
 * ItemListActivity at the start.
 * 
 */
public interface ItemManager
{   
    /*
     * Get the list of items, which could go from EventItems,
     * to PoiItems ; remember: the first item itself must
     * be a SectionItem itself, that is the section title.
     */
    public List<? extends ListableItem> getItemList(Activity activity);
    
    /*
     * This function specifies what does matter when the item
     * in the ListView gets clicked; It can direct to another intent.
     */
    public boolean onItemClick(Activity activity, ListableItem item);
    
    /*
     * This function allows the manager to use a map view
     * when the button is pressed on the UI.
     */
    public void functionMap(Activity activity, DetailableItem item);
    
    /*
     * This function allows the manager to use the augmented reality view
     * when the button is pressed on the UI.
     */
    public void functionAr(Activity activity, DetailableItem item);
     
    /*
     * This function allows the manager to use its own toolbar
     * view that will appear on the top of the list.
     */
    public View getToolbarView(ItemListActivity activity);
}
