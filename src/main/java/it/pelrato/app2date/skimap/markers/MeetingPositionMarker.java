/*
 * Position marker shown with the meeting-point animation; createLocationUrl checks for this type
 * to choose the meeting path segment.
 */
package it.pelrato.app2date.skimap.markers;

import android.content.Context;

import it.pelrato.skimobile.R;

public class MeetingPositionMarker extends PositionMarker{

	public MeetingPositionMarker(Context context, int[] pixels, String owner, Long time, int areaId) {
		super(context, pixels, owner, time, areaId, R.drawable.meetpos_animation);
	}
}
