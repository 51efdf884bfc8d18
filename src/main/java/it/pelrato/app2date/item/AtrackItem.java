/*
 * Represents one track of an activity. It carries a title, subtitle, description, difficulty,
 * filter parameter, site, the spots along it and a key to a stored file. It reuses
 * BasicDetailableItem for its pictures and icon and always offers a map. The file bytes are read
 * from DbHelper on every call to getFileData, and nothing is cached.
 */
package it.pelrato.app2date.item;

import android.util.Log;

import it.pelrato.app2date.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class AtrackItem extends BasicDetailableItem {
	
	private static final long serialVersionUID = 0;
	private String title="";
	private String subtitle="";
	private String description="";
	private String fileKey;
	private int difficulty=0;
	private int filterParam;
	private String site;
	
	private List<SpotItem> spotList = new ArrayList<SpotItem>();
	 
	private final static String TAG = "AtrackItem";
	
	/**
	 * Overrides the base default of false, so every track offers a map view whatever its spots
	 * contain.
	 */
	@Override
	public boolean isMapEnabled() {
		return true;
	}
	
	public void addSpot(SpotItem spot)
	{
		spotList.add(spot);
	}
	
	public List<SpotItem> getSpotsList()
	{
		return this.spotList;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFilterParam() {
		return filterParam;
	}

	public void setFilterParam(int filterParam) {
		this.filterParam = filterParam;
	}

	public String getSite() {
		return site;
	}
	
	/**
	 * Sorts by title against other tracks; for any other item type, or a null own title, it
	 * returns 0 and leaves the order alone.
	 */
	public int compareTo (ListableItem o)
	{
		if (o instanceof AtrackItem)
		{
			AtrackItem s = (AtrackItem)o;
			
			// sort by title
			if (this.title != null)
				return this.title.compareTo (s.getTitle ());
		}
		return 0;
	}
	
	@Override
	public String getItemTitle ()
	{
		return this.title;
	}
	
	@Override
	public String getItemSubtitle ()
	{
		return subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * Returns null when DbHelper has no instance or the read throws; the error is logged and not
	 * passed on to the caller.
	 */
	public byte[] getFileData() {
		try {
			DbHelper h = DbHelper.getInstance ();
			if (h == null) 
			{
				Log.e (TAG, "DbHelper is NULL");
				return null; 
			}
			return h.getPicDataByKey(fileKey);
		} 
		catch (Exception e) 
		{
			Log.e (TAG, "File data problem: " + e.getMessage ());
			e.printStackTrace();
			return null;
		}
	}
	
	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	
	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}	
}
