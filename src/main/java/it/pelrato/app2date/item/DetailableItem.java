/*
 * Extends list entries with what a details screen asks for: feature flags, contact data, a
 * description, a main picture and indexed access to further picture keys.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;

public interface DetailableItem extends ListableItem
{
	public boolean 	isMapEnabled ();
	public boolean 	isArEnabled ();
	public boolean 	isCalendarAddEnabled ();
	public boolean 	isTwitterEnabled ();
	public boolean 	isBusyCalEnabled ();
	public String 	getItemDetailsSubtitle ();
	public String 	getDescription ();
	public String 	getSite ();
	public String 	getEmail ();
	public String 	getTel ();
	public Bitmap 	getPic ();
	
	
	public String getPicKeyFromList(int clickedIndex);
	public int getPicListSize();
}
