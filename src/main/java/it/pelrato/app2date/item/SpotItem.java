/*
 * Serializable record for a location, with name, address, longitude, latitude and altitude all
 * kept as strings. Each field starts empty rather than null, so unset values read back as "". No
 * parsing or range checking of the coordinate text happens here; callers convert it themselves.
 */
package it.pelrato.app2date.item;

import java.io.Serializable;

public class SpotItem implements Serializable {
	private static final long serialVersionUID = 0L;
	
	private String spot_name = "";
	private String spot_address = "";
	private String spot_longitude = "";
	private String spot_latitude = "";
	private String spot_altitude = "";
	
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
	public String getSpot_altitude() {
		return spot_altitude;
	}
	public void setSpot_altitude(String spot_altitude) {
		this.spot_altitude = spot_altitude;
	}

}
