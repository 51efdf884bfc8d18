/*
 * Serializable value holder for a point of interest on the map: an id, title, color, position and
 * icon name, all set once in the constructor and exposed only through getters.
 */
package it.pelrato.app2date.skimap.data.model;

import java.io.Serializable;

public class PointOfInteres implements Serializable {
	
	private static final long serialVersionUID = -2049772118524588807L;
	private String _id, _title;
	private int _color;
	/**
	 * Carries both geographic and pixel coordinates of the point.
	 */
	private SkiMapPosition _location;
	private String _icon_name;
	
	public PointOfInteres(String id,String title,int color, SkiMapPosition location, String icon)
	{
		_id = id;
		_title = title;
		_color = color;
		_location = location;
		_icon_name = icon;
	}
	
	public String get_id()
	{
		return _id;
	}
	
	public String get_title()
	{
		return _title;
	}
	
	public int get_color()
	{
		return _color;
	}
	public SkiMapPosition get_location()
	{
		return _location;
	}
	public String get_icon_name()
	{
		return _icon_name;
	}
}
