/*
 * Represents a dated event with a place, coordinates, an importance, a category, a site and a set
 * of pictures. Dates arrive as strings. getStartDate and getEndDate parse them on first use and
 * cache the result, and the matching setters clear that cache so the next read parses again. The
 * list title is the formatted start date, the subtitle is the event title, and events sort by
 * start time. Calendar and Twitter actions are always offered, and the map only when both
 * coordinates are non-empty.
 */
package it.pelrato.app2date.item;

import it.pelrato.app2date.util.CommonUtil;

import java.util.Date;
import java.util.List;

public class EventItem extends BasicDetailableItem {
	
	private static final long serialVersionUID = 0;

	private String UC;
	
	private boolean isNew;
	private boolean isNotSeen;

	private String id;
	private String title;
	private String start_date;
	private String end_date;
	private String spot_name;
	private String spot_address;
	private String spot_longitude;
	private String spot_latitude;
	private String spot_altitude;
	private String importance;
	private String description;
	private String category_title;
	private String site;

	// caching of dates
	private Date startDate;
	private Date endDate;


	/**
	 * Every string field starts empty. Reading a date before setting it therefore passes an empty
	 * string to the Date constructor, which throws IllegalArgumentException.
	 */
	public EventItem(boolean isNew, boolean notSeen) 
	{
		// initialise
		this.title = "";
		this.start_date = "";
		this.end_date = "";
		this.spot_name = "";
		this.spot_address = "";
		this.spot_longitude = "";
		this.spot_latitude = "";
		this.spot_altitude = "";
		this.description = "";
		this.importance = "";
		this.id = "";
		this.category_title = "";
		this.UC = "";
		
		// caching
		startDate = null;
		endDate = null;
		
		setTitle(title);
		setIsNew(isNew);
		setNotSeen(notSeen);
	}
	
	public String getUC() {
		return UC;
	}

	public void setUC(String UC) {
		this.UC = UC;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNotSeen() {
		return isNotSeen;
	}

	public void setNotSeen(boolean isNotSeen) {
		this.isNotSeen = isNotSeen;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String nom) {
		this.title = nom;
	}

	/**
	 * pour tri
	 */
	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String date) {
		this.start_date = date;
		// clear dates
		this.startDate = null;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
		// clear dates
		this.endDate = null;
	}
	
	public String getSpot_name() {
		return spot_name;
	}

	public void setSpot_name(String spot_name) {
		this.spot_name = spot_name;
	}
	
	public String getSpot_address() {
		return spot_address;
	}

	public void setSpot_address(String spot_address) {
		this.spot_address = spot_address;
	}

	public String getSpot_longitude() {
		return spot_longitude;
	}

	public void setSpot_longitude(String spot_longitude) {
		this.spot_longitude = spot_longitude;
	}

	public String getSpot_latitude() {
		return spot_latitude;
	}

	public void setSpot_latitude(String spot_latitude) {
		this.spot_latitude = spot_latitude;
	}

	public String getIdS() {
		return id;
	}

	public void setIdS(String id) {
		this.id = id;
	}

	public String getCategory_title() {
		return category_title;
	}

	public void setCategory_title(String category_title) {
		this.category_title = category_title;
	}

	/**
	 * The start time in milliseconds since the epoch; it parses start_date on first use.
	 */
	public long getSortDate ()
	{
		return this.getStartDate ().getTime ();
	}
	
	/**
	 * An earlier start sorts first, so an event starting at 1000 ms comes before one at 2000 ms;
	 * equal starts and non-event items give 0.
	 */
	public int compareTo (ListableItem o)
	{
		if (o instanceof EventItem)
		{
			EventItem s = (EventItem)o;
			
			// compare dates for sorting
			if (this.getSortDate () < s.getSortDate ())
				return -1;
			else if (this.getSortDate () > s.getSortDate ())
				return 1;
		}
		return 0;
	}

	public String getSpot_altitude() {
		return spot_altitude;
	}

	public void setSpot_altitude(String spot_altitude) {
		this.spot_altitude = spot_altitude;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	@Override
	public String getItemTitle() {
		return CommonUtil.formatDateTime(getStartDate ());
	}

	@Override
	public String getItemSubtitle() {
		return this.title;
	}
	
	@Override
	public boolean isMapEnabled ()
	{
		// Both latitude and longitude must be non-null and non-empty. Altitude is not checked, and
		// neither value is parsed as a number.
		return (this.spot_latitude != null && this.spot_latitude.length() > 0
				&& this.spot_longitude != null && this.spot_longitude.length() > 0);
	}
	
	@Override
	public boolean isArEnabled ()
	{
		return false;
	}
	

	@Override
	public boolean isCalendarAddEnabled() {
		return true;
	}		

	public Date getStartDate() 
	{
		// cache
		if (this.startDate == null)
		{
			// Parsed once with the Date(String) constructor. An unparsable string throws
			// IllegalArgumentException, which reaches callers such as compareTo and getItemTitle.
			this.startDate = new Date(this.start_date);
		}
		
		return this.startDate;
	}
	
	public Date getEndDate() 
	{
		// cache
		if (this.endDate == null)
		{
			this.endDate = new Date(this.end_date);
		}
		
		return this.endDate;
	}

	/**
	 * Replaces the inherited key list outright instead of appending to it. A null argument is
	 * tolerated by the size and index lookups.
	 */
	public void setPicList(List<String> newPicList) {
		this.picList = newPicList;
	}

	public boolean isTwitterEnabled() {
		return true;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
