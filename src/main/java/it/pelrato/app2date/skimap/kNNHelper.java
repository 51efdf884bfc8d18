/*
 * Geometry helpers that snap a latitude/longitude point onto ski tracks. findNeighbourTracks runs
 * each track through findClosestPointOnTrack. That method picks the nearest segment with
 * findClosestSegment, then projects onto it with pointProjectionOnLine and pointFromParameter,
 * interpolating pixel coordinates with the same parameter. Projection is planar in raw degrees,
 * while distances are great-circle miles from distanceInMiles.
 */
package it.pelrato.app2date.skimap;

import it.pelrato.app2date.skimap.data.model.SkiMapPosition;
import it.pelrato.app2date.skimap.data.model.SkiTrack;

import java.util.ArrayList;
import java.util.List;

public class kNNHelper {
	/**
	 * Keeps, in input order, each track whose nearest point lies within maxdistance miles of pos;
	 * the one-element subList limits the search to that track.
	 */
	public static List<SkiTrack> findNeighbourTracks(SkiMapPosition pos, List<SkiTrack> tracks, double maxdistance)
	{
		List<SkiTrack> lst = new ArrayList<SkiTrack>();
		
		for(int i = 0; i < tracks.size(); i++)
		{
    		// Find closest point on track
    		List<SkiTrack> subtrack = tracks.subList(i, i+1);
    		SkiMapPosition tp = findClosestPointOnTrack(pos.getGeoCoords(), subtrack);
    		
    		// tp is null when a track has no two consecutive distinct positions, so such tracks
    		// are skipped.
    		if(tp != null && distanceInMiles(pos.getGeoCoords(), tp.getGeoCoords()) <= maxdistance)
    			lst.add(tracks.get(i));
		}
		
		return lst;
	}
	public static SkiMapPosition findClosestPointOnTrack(double[] testpoint, List<SkiTrack> tracks)
	{
		if(tracks == null || tracks.size() < 1 || testpoint == null)
			throw new IllegalArgumentException();
		
		SkiMapPosition[] segment = findClosestSegment(testpoint, tracks);
		SkiMapPosition position;
		
		if(segment == null)
			position = null;
		else {
			double t = pointProjectionOnLine(testpoint, segment[0].getGeoCoords(), segment[1].getGeoCoords());
			double[] geo = pointFromParameter(t, segment[0].getGeoCoords(), segment[1].getGeoCoords());
			
			// Map pixel coordinates for this point
			int[] pixels = pointFromParameter(t, segment[0].getPixelCoords(), segment[1].getPixelCoords());
			
			position = new SkiMapPosition(geo, pixels);
		}
		return position;
	}
	
	/**
	 * Segments never join positions from different tracks, since prev resets for each track.
	 * Consecutive duplicate positions are skipped, ties keep the earlier segment, and null means
	 * no usable segment was found.
	 */
	private static SkiMapPosition[] findClosestSegment(double[] testpoint, List<SkiTrack> tracks) 
	{	
		if(tracks == null || tracks.size() < 1 || testpoint == null)
			throw new IllegalArgumentException();
		
		double minDistance = Double.MAX_VALUE;
		SkiMapPosition prev;
		SkiMapPosition[] segment = null;
		
		for(SkiTrack track : tracks) {
			prev = null;
			for(SkiMapPosition pos : track.getPositions()) {
				if(prev != null && distanceInMiles(prev.getGeoCoords(), pos.getGeoCoords()) > 0) {
					double dist = distanceToSegment(testpoint, prev, pos);
					if(dist < minDistance) {
						minDistance = dist;
						if(segment == null)
							segment = new SkiMapPosition[2];
						segment[0] = prev;
						segment[1] = pos;
					}
				}
				prev = pos;
			}
		}
		
		return segment;		
	}
	
	private static double distanceToSegment(double[] testpoint, SkiMapPosition prev, SkiMapPosition pos) 
	{
		double t = pointProjectionOnLine(testpoint, prev.getGeoCoords(), pos.getGeoCoords());
		double[] proj = pointFromParameter(t, prev.getGeoCoords(), pos.getGeoCoords());
		
		return distanceInMiles(testpoint, proj);
	}
	
	/**
	 * Projects the point on the line through start and end and returns the
	 * projection parameter relative to start (1 for a degenerate line).
	 * @param point
	 * @param start
	 * @param end
	 * @return
	 */
	static double pointProjectionOnLine(double[] point, double[] start, double[] end) {
		// Only the first two coordinates count. Example: start (0,0), end (2,0) and point (1,5)
		// give a squared length of 4 and t = (1*2 + 5*0)/4 = 0.5.
		double distance = dist2(start, end);
		if (distance <= 0) 
			return 1;
		// project point onto line
		double t = ((point[0]-start[0]) * (end[0]-start[0]) + (point[1]-start[1]) * (end[1]-start[1])) / distance;
		
		return t;
	}
	
	static double[] pointFromParameter(double t, double[] start, double[] end)
	{
	   	double [] projPoint;
    	
    	// t is clamped to the segment. Outside [0,1] the endpoint array itself is returned,
    	// keeping its altitude, while an interior point gets a new array with altitude 0.
    	if(t < 0) {
    		projPoint = start;
    	}
    	else if(t > 1) {
    		projPoint = end;
    	}
    	else {
    		projPoint = new double[3];
    		projPoint[0] = start[0] + (end[0] - start[0]) * t;
    		projPoint[1] = start[1] + (end[1] - start[1]) * t;
    		projPoint[2] = 0.0;
    	}
    	
    	return projPoint;
	}
	
	static int[] pointFromParameter(double t, int[] start, int[] end)
	{
	   	int[] projPoint;
    	
    	if(t < 0) {
    		projPoint = start;
    	}
    	else if(t > 1) {
    		projPoint = end;
    	}
    	else {
    		projPoint = new int[2];
    		// The cast truncates toward zero, so t 0.5 from (10,20) to (15,30) gives (12,25).
    		projPoint[0] = (int)(start[0] + (end[0] - start[0]) * t);
    		projPoint[1] = (int)(start[1] + (end[1] - start[1]) * t);
    	}
    	
    	return projPoint;
	}
    
	/**
	 * Computed in int arithmetic before widening, so the result is exact only while the sum fits
	 * in an int.
	 */
	public static double dist2(int[] start, int[] end) {
        return (end[0] - start[0])*(end[0] - start[0]) + (end[1] - start[1])*(end[1] - start[1]);   
    }

	public static double dist2(double[] start, double[] end) {
	    return (end[0] - start[0])*(end[0] - start[0]) + (end[1] - start[1])*(end[1] - start[1]);   
	}
	
	public static double distanceInMiles(double[] from, double[] to) 
	{
		return distanceInMiles(from[0], from[1], to[0], to[1]);
	}
	public static double distanceInMiles(double lat1, double lng1, double lat2, double lng2) 
	{
	    // Haversine formula with the earth's radius in miles; one degree of latitude at equal
	    // longitude gives about 69.09 miles.
	    double earthRadius = 3958.75;
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double dist = earthRadius * c;
	    return dist;
	 }

    
}
