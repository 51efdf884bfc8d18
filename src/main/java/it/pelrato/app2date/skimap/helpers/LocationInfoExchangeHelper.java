package it.pelrato.app2date.skimap.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import it.pelrato.app2date.skimap.Defaults;
import it.pelrato.app2date.skimap.markers.MeetingPositionMarker;
import it.pelrato.app2date.skimap.markers.PositionMarker;
import it.pelrato.skimobile.R;

import java.util.Calendar;

public class LocationInfoExchangeHelper {
	
	private static final String scheme = "sm://t.it/"; 
	private static final String MSG_MEETING = "m";
	private static final String MSG_POINT = "p";
	private static final String LOCATION_URL_PIXEL_X = "x";
	private static final String LOCATION_URL_PIXEL_Y = "y";
	private static final String LOCATION_URL_MAP_ID = "id";
	private static final String LOCATION_URL_TIMESTAMP = "t";
	private static final String LOCATION_URL_SENDER = "s";
	/**
	 * Argument order must be y, x, id, timestamp, sender. The parser reads parameters by name, so
	 * order matters only to String.format.
	 */
	private static final String LOCATION_URL_FORMAT = "y=%d&x=%d&id=%d&t=%d&s=%s";
	
	private Activity _context;
	private final String _app_server;

	public static PositionMarker parseLocationUrl(Activity _context, String data) {
		
		PositionMarker location = null;
	    
		// A missing path, a missing parameter or non-numeric value throws. It is caught here,
		// shown as a toast, and null is returned.
		try {
			Uri uri = Uri.parse(data);
			// Last path segment "m" (any case) marks a meeting point; anything else yields a plain
			// position marker.
			boolean _isMeetingPoint = uri.getLastPathSegment().equalsIgnoreCase(MSG_MEETING);
			String x = uri.getQueryParameter(LOCATION_URL_PIXEL_X);
			String y = uri.getQueryParameter(LOCATION_URL_PIXEL_Y);
			// Index 0 is x and index 1 is y, matching getSkiMapPixelPosition.
			int[] pixels = new int[] {Integer.parseInt(x), Integer.parseInt(y)};
			String sender = uri.getQueryParameter(LOCATION_URL_SENDER);
			Long t = Long.parseLong(uri.getQueryParameter(LOCATION_URL_TIMESTAMP));
			int skimapId = Integer.parseInt(uri.getQueryParameter(LOCATION_URL_MAP_ID));
			
			if(_isMeetingPoint) {
				location = new MeetingPositionMarker(_context, pixels, sender,t,skimapId);
			} else {
				location = new PositionMarker(_context, pixels, sender,t,skimapId);
			}
		} catch (Exception e) {
	    	e.printStackTrace();
	    	Toast.makeText(_context, "Error parsing link: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return location;
	}
	
	public static String createLocationUrl(PositionMarker location) {
		
		String coords =
			String.format(
				LOCATION_URL_FORMAT,
				location.getSkiMapPixelPosition()[1],
				location.getSkiMapPixelPosition()[0],
				location.getAreaId(),
				location.getTimestamp(),
				Uri.encode(location.getOwner()));		
		
		return scheme + ((location instanceof MeetingPositionMarker) ? MSG_MEETING : MSG_POINT) + "?" + coords;
	}
	
	public LocationInfoExchangeHelper(Activity context) {
		_context = context;
		_app_server = context.getString(R.string.app_server);
	}
	
	/**
	 * Sends current location information via SMS (also MMS)
	 * 
	 * @param pixel
	 *        Pixel location referring to the Skimap positional element
	 * @param areaId
	 *        Id of the skimap area
	 */	
	public void sendCurrentLocationInfo(int[] pixel, int areaId) {
		
	    // The message resource receives link, app name and server, in that order.
	    String shareBody = 
	    	String.format(
	    		_context.getResources().getString(R.string.MS_MESSAGEBODY_POSITION),
	    		scheme + MSG_POINT + "?" + locationUrl(pixel, areaId),
	    		_context.getResources().getString(R.string.app_name),
	    		_app_server);	    
	    
	    sendSMS(shareBody);
	}
	
	/**
	 * Sends information about a meeting point via SMS (also MMS)
	 * 
	 * @param pixel
	 *        Pixel location referring to the Skimap positional element
	 * @param areaId
	 *        Id of the skimap area
	 */	
	public void sendMeetingPointInfo(int[] pixel, int areaId) {
		
	    String shareBody = 
		    String.format(
			    _context.getResources().getString(R.string.MS_MESSAGEBODY_MEETING),
			    scheme + MSG_MEETING + "?" + locationUrl(pixel, areaId),
			    _context.getResources().getString(R.string.app_name),
	    		_app_server);
	    
	    sendSMS(shareBody);
	}
	
	/**
	 * Creates the query part of a location url (e.g. "y=22&x=11&id=3&t=1000&s=jack")
	 */	
	private String locationUrl(int[] pixel, int areaId) {
		
		String coords =
	    	String.format(
	    		LOCATION_URL_FORMAT,
	    		pixel[1],
	    		pixel[0],
	    		areaId,
	    		Calendar.getInstance().getTimeInMillis(),
	    		Uri.encode(sender()));
		
		return coords;
	}
	
	/**
	 * Returns the sender name set by the user in the settings, if none has been set returns '<b>UNKNOWN</b>'
	 * 
	 * @return The sender name
	 */	
	private String sender() {
		
		String nickname = 
				 _context.getSharedPreferences(Defaults.APP_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(Defaults.PREF_NIK_NAME, "");
		
		// An unset or empty nickname both become UNKNOWN.
		if(nickname.length() < 1) {
			nickname = "UNKNOWN";
		}
		
		return nickname;
	}
	
	/**
	 * Gives the option to chose between SMS/MMS and other applications that can accept message type forwarding
	 * 
	 * @param shareBody
	 *        Text to send
	 */	
	public void sendSMS(String shareBody) {
		
	    try {
	    	
	        Intent sms = new Intent(Intent.ACTION_VIEW,  Uri.parse("sms:"));
	        sms.putExtra("sms_body", shareBody);
	        
	        // The chooser lets the user pick any app handling the "sms:" view intent with an
	        // sms_body extra.
	        _context.startActivity(Intent.createChooser(sms, ""));
	    } catch (ActivityNotFoundException ex) {
	        // Shown when no app can handle the intent.
	        AlertDialog.Builder alertbox = new AlertDialog.Builder(_context);
	        alertbox.setMessage(R.string.MS_ERRORBODY);
	        alertbox.setPositiveButton (R.string.Yes, null);
	        alertbox.show();
	    }    
	}	
}
