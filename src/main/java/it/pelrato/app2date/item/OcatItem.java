/*
 * List row for a category with a title, an icon key and a list of operators. The operator list can
 * be turned into bytes and restored from them through SerializerClass. The icon bitmap is fetched
 * from the DbHelper singleton by key and cached on the item. Rows sort by title.
 */
package it.pelrato.app2date.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import it.pelrato.app2date.serializ.SerializerClass;
import it.pelrato.app2date.util.DbHelper;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.util.ArrayList;
import java.util.List;

public class OcatItem implements ListableItem {
	private static final long serialVersionUID = 0L;
	
	private static final String TAG = "OcatItem";
	
	/**
	 * Transient, so after deserialization the icon is fetched again from the database on first
	 * use.
	 */
	private transient Bitmap iconBitmap = null;
	private String iconKey;
	private String title = "";
	private String UC = "";
	private List<OperatorItem> operatorsList = new ArrayList<OperatorItem>();
	private int flag;

	public String getUC() {
		return UC;
	}
	public void setUC(String uC) {
		UC = uC;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Pairs with setOperatorListFromData: bytes produced here can be fed back there to rebuild the
	 * list.
	 */
	public byte[] getOperatorListB() {
		return SerializerClass.serializeObject(operatorsList);
	}
	public List<OperatorItem> getOperatorList() {
		return operatorsList;
	}
	/**
	 * Appends the restored operators to the current list rather than replacing it, so calling it
	 * twice duplicates entries. If deserialization yields null, nothing changes.
	 */
	public void setOperatorListFromData(byte[] data) {
		List<OperatorItem> list = 
				(List<OperatorItem>)SerializerClass.deserializeObject(data);
		if (list != null)
			operatorsList.addAll(list);
	}
	
	@Override
	public boolean isSection() {
		return false;
	}
	
	@Override
	public String getItemTitle() {
		return title;
	}
	@Override
	public String getItemSubtitle() {
		Context ctx = HttpUtilApp.getAppContext();
		// More than one operator uses the count format, e.g. 3 gives OperatorsX filled with 3.
		// Zero or one operators both show the Operator1 text.
		return (operatorsList != null && operatorsList.size() > 1) ? 
				ctx.getString(R.string.OperatorsX, operatorsList.size()) : 
					ctx.getString(R.string.Operator1);
	}
	@Override
	public Bitmap getItemIcon() {
		if (iconBitmap == null) {
			try {
				DbHelper dh = DbHelper.getInstance();
				// With no DbHelper instance the method returns null without caching, so later
				// calls try again.
				if (dh != null) {
					iconBitmap = dh.getPicByKey(iconKey, true);	
				}				
				else {
					Log.e(TAG, "DbHelper is NULL");
					return null;
				}
			} catch (Exception e) {
				Log.e(TAG, "Icon data problem: " + e.getMessage());
				e.printStackTrace();
				return null;
			}
		}
		return iconBitmap;
	}
	@Override
	public int compareTo(ListableItem another) {
		if (another instanceof OcatItem) {
			OcatItem tmp = (OcatItem)another;
			// Only a titled OcatItem compared with another OcatItem gets a lexical order; every
			// other case returns 0.
			if (title != null) {
				return title.compareTo(tmp.getTitle());
			}
		}
		return 0;
	}
	@Override
	public boolean isUltimate() {
		return false;
	}
	@Override
	public boolean isDark() {
		return false;
	}
	
	public String getIconKey() {
		return iconKey;
	}
	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

}
