/*
 * Supplies shared defaults for items that have a details view. Every feature flag is false, site,
 * email and telephone are null, and the details subtitle repeats the list subtitle. It also reads
 * pictures from DbHelper: a main picture fetched on each getPic call, an icon fetched once and
 * cached, and an ordered list of picture keys that detail views read by index. Subclasses enable
 * features by overriding the flags.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;
import android.util.Log;

import it.pelrato.app2date.serializ.SerializerClass;
import it.pelrato.app2date.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicDetailableItem implements DetailableItem {
	
	private static final long serialVersionUID = 0;

	/**
	 * Transient, so a deserialized item has null here and getItemIcon fetches the icon again; the
	 * constructor is not run for a restored Serializable instance.
	 */
	private transient Bitmap iconBitmap;
	private String picKey;
	private String iconKey;
	
	/**
	 * Protected so that subclasses can swap the list; EventItem.setPicList can put null here,
	 * which getPicListSize and getPicKeyFromList tolerate.
	 */
	protected List<String> picList;
	
    private final static String TAG = "BasicDetailableItem";
	
	public BasicDetailableItem ()
	{
		this.iconBitmap = null;
		picList = new ArrayList<String> ();
	}
	
	// as detailable
	
	public boolean isUltimate ()
	{
		return false;
	}

	public boolean isDark ()
	{
		return false;
	}
	
    // this is not a section
  	public boolean isSection ()
  	{
  		return false;
  	}
  	
  	// map enabled?
  	public boolean isMapEnabled ()
  	{
  		return false;
  	}
  	
  	// AR enabled?
  	public boolean isArEnabled ()
  	{
  		return false;
  	}
  	
	/**
	 * Unlike the icon, the main picture is not cached, so every call reads the store again; it
	 * returns null when the helper is missing or the read fails.
	 */
	public Bitmap getPic ()
	{
		Bitmap b = null;
		try 
		{
			DbHelper h = DbHelper.getInstance ();
			if (h == null) 
			{
				Log.e (TAG, "DbHelper is NULL");
				return null; 
			}
			b = h.getPicByKey(picKey,false); 
		} 
		catch (Exception e) 
		{
			Log.e (TAG, "Pic data problem: " + e.getMessage ());
			e.printStackTrace();
			return null;
		}
		return b;
	}

	public Bitmap getItemIcon()
	{
		if (iconBitmap == null)
		{
			try 
			{
				DbHelper h = DbHelper.getInstance ();
				if (h == null) 
				{
					Log.e (TAG, "DbHelper is NULL");
					return null; 
				}
				iconBitmap=h.getPicByKey(iconKey, true);
			} 
			catch (Exception e) 
			{
				Log.e (TAG, "Icon data problem: " + e.getMessage ());
				e.printStackTrace();
				return null;
			}
		}
		return iconBitmap;
	}

	// WITH SUPPORT FOR PIC TABLE
	
	public void addPicLink (String newpic)
	{
		picList.add(newpic);
	}
	
	public List<String> getPicList ()
	{
		return this.picList;
	}

	public int getPicListSize ()
	{
		return (picList == null ? 0 : picList.size());
	}

	public String getPicKeyFromList (int idx)
	{
		// Out-of-range and negative indexes return null instead of throwing; with three keys,
		// index 2 returns the last key while 3 or -1 return null.
		return (picList != null && (idx >= 0 && idx < picList.size ()) ? picList.get (idx) : null);
	}

	public String getPicKey() {
		return picKey;
	}

	public void setPicKey(String picKey) {
		this.picKey = picKey;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	// special details
	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.DetailableItem #getItemDetailsSubtitle ()
	 */
	public String getItemDetailsSubtitle ()
	{
		return getItemSubtitle ();
	}

	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.DetailableItem #isCalendarAddEnabled ()
	 */
	public boolean isCalendarAddEnabled ()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.DetailableItem #isTwitterEnabled ()
	 */
	public boolean isTwitterEnabled() {
		return false ;
	}

	/* (non-Javadoc)
	 * @see it.pelrato.app2date.item.DetailableItem#isBusyCalEnabled()
	 */
	public boolean isBusyCalEnabled() {
		return false ;
	}

	/**
	 * Appends the decoded keys to the current list, so feeding the same bytes twice lists each key
	 * twice; a null decode changes nothing.
	 */
	public void setPicListFromData(byte[] picListData) {
		Object o= SerializerClass.deserializeObject(picListData);
		if (o != null)
			picList.addAll((List<String>)o);
	}

	public String getSite() {
		// we don't always have a web site
		return null;
	}

	public String getEmail() {
		// we don't always have an email
		return null;
	}

	public String getTel() {
		// we don't always have a telephone
		return null;
	}
}
