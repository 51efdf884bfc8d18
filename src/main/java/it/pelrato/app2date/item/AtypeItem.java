/*
 * Acts as a titled section header that groups activities: isSection is true, and there is no icon
 * and no subtitle. Its activity list stays null until it is set directly or filled from serialized
 * bytes.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;

import it.pelrato.app2date.serializ.SerializerClass;

import java.util.ArrayList;
import java.util.List;

public class AtypeItem implements ListableItem{
	
	private static final long serialVersionUID = 0;
	
	private String title="";
	
	private String uc="";		
	
	private List<ActItem> actList;
		
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUc() {
		return uc;
	}

	public void setUc(String uc) {
		this.uc = uc;
	}

	public List<ActItem> getActList() {
		return actList;
	}

	public void setActList(List<ActItem> actList) {
		this.actList = actList;
	}
	
	/**
	 * Creates the list first when it is still null, so after this call the list exists even if the
	 * bytes decode to null.
	 */
	public void setActListFromData (byte[] actListData) {
		Object o= SerializerClass.deserializeObject(actListData);
		if (actList == null)
		{
			actList = new ArrayList<ActItem>();	
		}
		if (o != null)
		{
			actList.addAll((List<ActItem>)o);
		}
	}
	
	/**
	 * Orders by title against other section types; other item types, or a null own title, compare
	 * as equal.
	 */
	@Override
	public int compareTo (ListableItem o)
	{
		if (o instanceof AtypeItem)
		{
			AtypeItem s = (AtypeItem)o;
			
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
	
	public Bitmap getItemIcon()
	{
		return null;
	}

	public boolean isSection ()
	{
		return true;
	}

	public String getItemTitle ()
	{
		return this.title;
	}

	public String getItemSubtitle ()
	{
		return null;
	}
	
}
