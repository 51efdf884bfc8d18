package it.pelrato.app2date.skimap.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Manages location acquisition
 */
public class GeoLocationHelper implements LocationListener {
	
	/**
	 * Called only for fixes that isBetterLocation accepts.
	 */
	public interface OnLocationFixListener {
		public void onLocationFix(Location location);
	}
	
	private LocationManager _locationManager = null;
	private Location _currentBestLocation = null;
	private OnLocationFixListener _listener;
	private final Context _context;
	private float _accuracy = 0;
	private final int MINTIME = 1000; //1 second
	
	/**
	 * 120000 ms; fixes apart by more than this are judged on time alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	public GeoLocationHelper(Context context) {
		_context = context;
		_locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);		
	}
	
	public void setLocationFixListener(OnLocationFixListener listener) {
		_listener = listener;
	}
	
	/**
	 * Requests location updates from the network or GPS provider, depending on their availability
	 */
	public void requestingLocationUpdates() {
		// Both providers can be registered at once. Each feeds onLocationChanged, and
		// isBetterLocation picks between their fixes. Updates come at most every MINTIME ms and
		// after at least 1 metre of movement.
		if(isGPSAvailible()) {
			_locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					MINTIME,
					1,
					this);
		}
		if(isNetworkAvailible()) {
			_locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					MINTIME,
					1,
					this);					
		}
	}
	
	public void stopListeningForUpdates() {
		if(_locationManager != null) {
			_locationManager.removeUpdates(this);
		}
	}
	
	public Location getLastKnownLocation() {
		
		Location lastLoc = null;
		
		// Once any fix has been accepted it is returned as is. Before that, GPS is tried first and
		// network only if GPS gives nothing; the result may still be null.
		if (_currentBestLocation != null) {
			lastLoc = _currentBestLocation;
		} else {
			if(isGPSAvailible()) {
				lastLoc = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if(lastLoc == null && isNetworkAvailible()) {
				lastLoc = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		
		return lastLoc;
	}
	
	/**
	 * Check if GPS is available (or enabled).
	 * 
	 * @return true if the GPS provider is enabled
	 */	
	public boolean isGPSAvailible() {
		
		boolean gpsAvaible = false;
		
		// Any exception is printed and the provider is reported unavailable.
		try
		{
			gpsAvaible = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return gpsAvaible;
	}	
	
	/**
	 * Check if Network provider is available (or enabled).
	 * 
	 * @return true if the network provider is enabled
	 */	
	public boolean isNetworkAvailible() {
		
		boolean networkAvaible = false;
		
		try
		{
			networkAvaible = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return networkAvaible;
	}	
	
	/**
	 * Passing 0 keeps listening indefinitely.
	 */
	public void stopListeningOnAccuracy(float accuracy) {
		_accuracy = accuracy;
	}
	
    /**
     * Determines whether one Location reading is better than the current Location fix.
     * 
     * @param location  
     * 			 The new Location that you want to evaluate
     * @param currentBestLocation 
     * 			The current Location fix, to which you want to compare the new one
     */	
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
    	
    	boolean isBetter = false;
    	
        if (currentBestLocation == null) {
            // A new location is always better than no location
        	isBetter = true;
        }
        else {
        	
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        boolean isNewer = timeDelta > 0;
	
	        if (isSignificantlyNewer) {
	            // If it's been more than two minutes since the current location, use the new location
	            // because the user has likely moved
	            isBetter = true;
	        }
	        else if (isSignificantlyOlder) {
	            // If the new location is more than two minutes older, it must be worse
	        	isBetter = false;
	        }
	        else {
	            // Check whether the new location fix is more or less accurate
	            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	            boolean isLessAccurate = accuracyDelta > 0;
	            boolean isMoreAccurate = accuracyDelta < 0;
	            // A fix more than 200 metres worse is rejected even when newer and from the same
	            // provider.
	            boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
	            // Check if the old and new location are from the same provider
	            boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
	
	            // Determine location quality using a combination of timeliness and accuracy
	            if (isMoreAccurate) {
	            	isBetter = true;
	            } else if (isNewer && !isLessAccurate) {
	            	isBetter = true;
	            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	            	isBetter = true;
	            }
	        }
        }
        
        return isBetter;
    } 
    
    /**
     * Null-tolerant comparison: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
	
	//Location callbacks//
	@Override
	public void onLocationChanged(Location location) {
		
		if (isBetterLocation(location, _currentBestLocation)) {
			_currentBestLocation = location;
			
            if(_listener != null) {
            	_listener.onLocationFix(location);
            }
		}
		
		// A null current best always accepts the new fix, so _currentBestLocation is set here. An
		// _accuracy of 0 disables stopping; otherwise updates stop once the best fix is strictly
		// more precise than the threshold.
		if(_accuracy != 0 && _currentBestLocation.hasAccuracy() && _currentBestLocation.getAccuracy() < _accuracy) {
			stopListeningForUpdates();
		}		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
