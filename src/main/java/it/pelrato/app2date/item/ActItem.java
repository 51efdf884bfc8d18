/*
 * Holds one activity entry for a list: a title, a code, a season id, a ski map, a majority value,
 * an icon key and the tracks that belong to it. The track list travels as serialized bytes.
 * getAtrackListB turns it into a byte array, and setAtrackListData appends the decoded list back,
 * so a restored item gets its scalar fields set and is then fed the stored bytes once. The icon is
 * fetched from DbHelper on first request and kept in a transient field, so it is never serialized
 * and is fetched again after restoring.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;
import android.util.Log;

import it.pelrato.app2date.serializ.SerializerClass;
import it.pelrato.app2date.skimap.data.model.SkiMap;
import it.pelrato.app2date.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ActItem implements ListableItem{
	
	private static final long serialVersionUID = 0;
	private transient Bitmap iconBitmap=null;
	private String iconKey;
	private int seasonId;
	private String uc="";
	private String title="";
	private String subtitle="";
	private List<AtrackItem> atrackList = new ArrayList<AtrackItem>();
	private SkiMap skimap=null;
	private int majority;
	
	private final static String TAG = "ActItem";

	/**
	 * Returns null without caching when DbHelper has no instance or the lookup throws, so a later
	 * call tries the store again.
	 */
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
	
	public String getUc() {
		return uc;
	}

	public void setUc(String uC) {
		this.uc = uC;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getAtrackListB() {
		return SerializerClass.serializeObject(atrackList);
	}
	
	public List<AtrackItem> getAtrackList () {
		return this.atrackList;
	}
	
	/**
	 * Appends the decoded tracks to the current list instead of replacing it, and a null decode
	 * leaves the list as it was.
	 */
	public void setAtrackListData (byte[] atrackListData) {
		Object o= SerializerClass.deserializeObject(atrackListData);
		if (o != null)
			atrackList.addAll((List<AtrackItem>)o);
	}
	
    
    // this is not a section
  	public boolean isSection ()
  	{
  		return false;
  	}
  	
	public String getItemTitle ()
	{
		return this.title;
	}
	
	public String getItemSubtitle ()
	{
		return null;
	}
	
	/**
	 * Orders by title only against another ActItem; any other item type, or a null own title,
	 * compares as equal.
	 */
	public int compareTo (ListableItem o)
	{
		if (o instanceof ActItem)
		{
			ActItem s = (ActItem)o;
			
			// sort by title
			if (this.title != null)
				return this.title.compareTo (s.getTitle ());
		}
		return 0;
	}
	
	public boolean isUltimate() {
		return false;
	}
	
	public boolean isDark() {
		return false;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public int getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(int seasonId) {
		this.seasonId = seasonId;
	}

	public SkiMap getSkimap() {
		return skimap;
	}

	public void setSkimap(SkiMap skimap) {
		this.skimap = skimap;
	}

	public int getMajority() {
		return majority;
	}

	public void setMajority(int majority) {
		this.majority = majority;
	}
}
