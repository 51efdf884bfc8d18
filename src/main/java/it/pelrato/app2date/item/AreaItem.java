/*
 * Describes an area by its title, a code and a list of polygons, plus keys for a logo and a
 * background picture. Polygons are either added one at a time or restored from a serialized byte
 * array, which is appended to the list already held. The logo and background bitmaps are read from
 * DbHelper on first request and held in transient fields, so they are read again after
 * deserialization.
 */
package it.pelrato.app2date.item;

import android.graphics.Bitmap;
import android.util.Log;

import it.pelrato.app2date.serializ.SerializerClass;
import it.pelrato.app2date.util.DbHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaItem implements Serializable{
	
	private static final long serialVersionUID = 0;
	
	private List<PoligonAreaItem> poligonList = new ArrayList<PoligonAreaItem>();
	
	private String title="";	
	
	private String uc;
		
	private String logoKey;
	private transient Bitmap logoBitmap;
	
	private String backgroundKey;
	private transient Bitmap backgroundBitmap;
	
	// TAGS
	private static final String TAG = "AreaItem";
	
	public AreaItem (){}	

	public void addPoligon(PoligonAreaItem newpoligon)
	{
		poligonList.add(newpoligon);
	}
	
	public List<PoligonAreaItem> getPoligonList()
	{
		return this.poligonList;
	}

	public byte[] getPoligonListB() 
	{
		return SerializerClass.serializeObject(poligonList);
	}
	
	/**
	 * Appends the decoded polygons to those already present; a null decode leaves the list
	 * unchanged, and feeding the same bytes twice doubles every polygon.
	 */
	public void setPoligonListB(byte[] dataPoligon)
	{
		Object o= SerializerClass.deserializeObject(dataPoligon);
		if (o != null)
			poligonList.addAll((List<PoligonAreaItem>)o);
	}
	
	public Bitmap getLogo()
	{
		if (logoBitmap == null)
		{
			try 
			{
				DbHelper h = DbHelper.getInstance ();
				// There is no null check on the helper here, so a null instance throws inside the
				// try and is caught below; the method then returns null and caches nothing.
				logoBitmap=h.getPicByKey(logoKey); 
			} 
			catch (Exception e) 
			{
				Log.e (TAG, "Logo data problem: " + e.getMessage ());
				e.printStackTrace();
				return null;
			}
		}
		return logoBitmap;
	}		
	
	public Bitmap getBackground()
	{
		if (backgroundBitmap == null)
		{
			try 
			{
				DbHelper h = DbHelper.getInstance ();
				backgroundBitmap=h.getPicByKey(backgroundKey);
			} 
			catch (Exception e) 
			{
				Log.e (TAG, "Background data problem: " + e.getMessage ());
				e.printStackTrace();
				return null;
			}
		}
		return backgroundBitmap;
	}		
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUC() {
		return uc;
	}

	public void setUC(String uC) {
		this.uc = uC;
	}

	public String getLogoKey() {
		return logoKey;
	}

	public void setLogoKey(String logoKey) {
		this.logoKey = logoKey;
	}

	public String getBackgroundKey() {
		return backgroundKey;
	}

	public void setBackgroundKey(String backgroundKey) {
		this.backgroundKey = backgroundKey;
	}
}
