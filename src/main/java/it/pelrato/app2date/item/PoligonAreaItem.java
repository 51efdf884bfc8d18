/*
 * Ordered list of latitude/longitude points that together describe one area. Each call to
 * addSubPoligon appends one point.
 */
package it.pelrato.app2date.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PoligonAreaItem implements Serializable {
	private static final long serialVersionUID = 8734797924773733859L;

	private List<SubPoligonItem> subPolList;
	
	public PoligonAreaItem() {
		subPolList = new ArrayList<SubPoligonItem>();
	}
	
	public void addSubPoligon(double lat, double lon) {
		subPolList.add(new SubPoligonItem(lat, lon));
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller alter this area.
	 */
	public List<SubPoligonItem> getSubPolList() {
		return subPolList;
	}
}
