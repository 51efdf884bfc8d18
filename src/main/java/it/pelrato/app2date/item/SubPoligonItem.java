package it.pelrato.app2date.item;

import java.io.Serializable;

/**
 * One immutable latitude/longitude point. The values are fixed by the constructor, since no
 * setters exist.
 */
public class SubPoligonItem implements Serializable {
	private static final long serialVersionUID = -7146341323207129117L;
	
	private double lat;
	private double lon;

	public SubPoligonItem(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	
	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
