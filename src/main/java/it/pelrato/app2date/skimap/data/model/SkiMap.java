/*
 * Serializable description of one ski map: a boundary polygon, tracks, points of interest, image
 * and logo names, and tiled-image data. Location queries work on the bounds list. contains tests
 * whether a latitude/longitude falls inside the polygon, and minDistanceTo measures miles to the
 * polygon's nearest vertex through kNNHelper.
 */
package it.pelrato.app2date.skimap.data.model;

import it.pelrato.app2date.skimap.kNNHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkiMap implements Serializable {
	List<SkiMapPosition> _bounds = new ArrayList<SkiMapPosition>();
	private List<SkiTrack> _tracks = new ArrayList<SkiTrack>();
	private List<PointOfInteres> _pois = new ArrayList<PointOfInteres>();
	private List<SkiMapPosition> _net = new ArrayList<SkiMapPosition>();
	private String _image;
	private String _logo;
	private int areaId;
	private int id;
	private String title;

	public List<SkiMapPosition> get_bounds() {
		return _bounds;
	}

	public void set_bounds(List<SkiMapPosition> _bounds) {
		this._bounds = _bounds;
	}

	public List<SkiTrack> get_tracks() {
		return _tracks;
	}

	public void set_tracks(List<SkiTrack> _tracks) {
		this._tracks = _tracks;
	}

	public List<PointOfInteres> get_pois() {
		return _pois;
	}

	public void set_pois(List<PointOfInteres> _pois) {
		this._pois = _pois;
	}

	public List<SkiMapPosition> get_net() {
		return _net;
	}

	public void set_net(List<SkiMapPosition> _net) {
		this._net = _net;
	}

	public String get_image() {
		return _image;
	}

	public String get_logo() {
		return _logo;
	}

	public void set_logo(String logo) {
		this._logo = logo;
	}

	private static final long serialVersionUID = 0L;

	/**
	 * Determines if the point is inside the bounds.
	 * 
	 * @param geo
	 *            latitude and longitude of the point.
	 * @return true if the point is inside of bounds polygon.
	 */
	public boolean contains(final double[] geo) {
		// Fewer than three vertices cannot enclose an area, so such bounds contain nothing.
		if (_bounds.size() <= 2) {
			return false;
		}

		boolean inside = false;
		double lat = geo[0];
		double lon = geo[1];
		SkiMapPosition curPoint, lastPoint;
		
		// Ray casting: j trails i, so each pass checks the edge from vertex j to vertex i, and the
		// flag flips once for each edge crossed below the point. The longitude test puts one
		// endpoint below lon and the other at or above it, so the divisor is never zero. Example
		// with square bounds (0,0),(0,1),(1,1),(1,0) and point (0.5,0.5): only the edge from (0,0)
		// to (0,1) is crossed below, at latitude 0, so one flip gives true.
		for (int i = 0, j = _bounds.size() - 1; i < _bounds.size(); j = i++) {
			curPoint = _bounds.get(i);
			lastPoint = _bounds.get(j);
			if ((((curPoint.getLongitude() < lon) && (lastPoint.getLongitude() >= lon)) || 
				((lastPoint.getLongitude() < lon) && (curPoint.getLongitude() >= lon))) &&
				(curPoint.getLatitude() + (lon - curPoint.getLongitude()) /
				(lastPoint.getLongitude() - curPoint.getLongitude()) *
				(lastPoint.getLatitude() - curPoint.getLatitude()) < lat)) {
				inside = !inside;
			}
		}

		return inside;

	}

	/**
	 * Only vertices are measured, not the edges between them; empty bounds give Double.MAX_VALUE.
	 */
	public double minDistanceTo(double[] geo) {
		double min_d = Double.MAX_VALUE;
		double d;
		for (SkiMapPosition pos : _bounds) {
			d = kNNHelper.distanceInMiles(pos.getGeoCoords(), geo);
			min_d = Math.min(d, min_d);
		}
		return min_d;
	}

	private TiledPic tiledPic;

	
	public TiledPic getTiledPic() {
		return tiledPic;
	}

	public void setTiledPic(TiledPic tiledPic) {
		this.tiledPic = tiledPic;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}



}
