/*
 * Pairs a geographic coordinate array with a pixel coordinate array for the same map point. Both
 * arrays are stored and returned by reference, so changes made through a getter show in the
 * position.
 */
package it.pelrato.app2date.skimap.data.model;

import java.io.Serializable;

public class SkiMapPosition implements Serializable {
	private static final long serialVersionUID = 8545238914816314423L;
	/**
	 * Index 0 is latitude, 1 longitude and 2 altitude; getAltitude needs at least three entries.
	 */
	private double[] _geoCoords;
	private int[] _pixelCoords;

	public SkiMapPosition(double[] geoCoords, int[] pixelCoords) {
		_geoCoords = geoCoords;
		_pixelCoords = pixelCoords;
	}

	public double getAltitude() {
		return _geoCoords[2];
	}

	public double getLatitude() {
		return _geoCoords[0];
	}

	public double getLongitude() {
		return _geoCoords[1];
	}
	
	public int getX() {
		return _pixelCoords[0];
	}

	public int getY() {
		return _pixelCoords[1];
	}

	public double[] getGeoCoords() {
		return _geoCoords;
	}

	public int[] getPixelCoords() {
		return _pixelCoords;
	}
}
