package it.pelrato.app2date.item;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Rows in item lists. Items are Serializable, so bitmaps held by implementations are kept in
 * transient fields and reloaded from keys.
 */
public interface ListableItem extends Comparable<ListableItem> , Serializable
{
	
	Bitmap getItemIcon ();
	String getItemTitle ();
	String getItemSubtitle ();
	
	/** I can be seen alone? this is false for sections */
	public boolean isUltimate ();
	
	/** I can be Dark */
	public boolean isDark ();	
	
	/** I am a section and not a normal item */
	public boolean isSection ();
	
}
