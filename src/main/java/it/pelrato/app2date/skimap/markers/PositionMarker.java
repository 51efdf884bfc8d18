/*
 * Animated marker for a shared position, holding the sender, timestamp, area id and pixels carried
 * by a location link.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;

import it.pelrato.skimobile.R;

public class PositionMarker extends AnimatedMarker {
	
	String _owner = "";
	Long _timestamp = 0l;
	protected int areaId;
	/**
	 * Stored as passed: index 0 is x and index 1 is y, the order parseLocationUrl builds.
	 */
	int[] _pixels;
	
	public PositionMarker(Context context, int[] pixels, String owner, Long time, int areaId, int animation) {
		super(context, animation);
		_timestamp = time;
		_owner = owner;
		this.areaId = areaId;
		_pixels = pixels;
	}
	
	/**
	 * Uses the plain position animation; subclasses pass their own animation through the
	 * six-argument constructor.
	 */
	public PositionMarker(Context context, int[] pixels, String owner, Long time, int areaId) {
		super(context, R.drawable.pos_animation);
		_timestamp = time;
		_owner = owner;
		this.areaId = areaId;
		_pixels = pixels;
	}
	
	public String getOwner() { return _owner; }
	public long getTimestamp() { return _timestamp; }

	@Override
	public int[] getSkiMapPixelPosition() {
		return _pixels;
	}

	public int getAreaId() {
		return areaId;
	}
}
