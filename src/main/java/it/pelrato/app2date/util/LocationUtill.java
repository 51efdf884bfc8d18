/*
 * Finds which stored area a device position falls in, using the area polygons held in the
 * application's database. autoDetectArea turns each polygon's sub-polygon longitude/latitude pairs
 * into scaled Points and tests the device position with contains. If no polygon holds it,
 * getNearArea picks the area owning the closest vertex. The chosen area's UC, if any, is written
 * back to the application and returned.
 */
package it.pelrato.app2date.util;

import it.pelrato.app2date.item.AreaItem;
import it.pelrato.app2date.item.PoligonAreaItem;
import it.pelrato.app2date.item.SubPoligonItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtill {
	
	/**
	 * Scale that turns degree coordinates into integers, so 45.5 degrees becomes 45500000.
	 */
	public static final int MNOGETEL = 1000000; // множитель

	
	 //получить локальный язтк устройства
	public static String getLocale(){
		// Keeps the part before the first underscore, so en_US yields en.
		String Lang =  Locale.getDefault().toString();
		String[] lang_code = Lang.split("_");
		Lang = lang_code[0];
		return Lang;
	}
	
	
	/**
	 * Returns an empty string when neither a containing polygon nor a near enough vertex is found.
	 */
	public static String autoDetectArea(HttpUtilApp application) {
		String uc = "";
		List<AreaItem> tmplist = new ArrayList<AreaItem>();
		tmplist.addAll(application.getDb().getALLAreasFromDB());
    	for (AreaItem area : tmplist) {
    		for(PoligonAreaItem pol : area.getPoligonList()){
    			List<Point> listPoint = new ArrayList<Point>();
    			listPoint.clear();
    			for (SubPoligonItem subP : pol.getSubPolList()){
    		    	double x = subP.getLon();
    				double y = subP.getLat();
    				listPoint.add(new Point(x, y));
    			}
    			if(contains(new Point(application.getLongitude(), application.getLatitude()), listPoint)){
    				application.setUC(area.getUC());
    				uc =  area.getUC();
    				return uc;
    			}
    			}
    		}
    	//ищем ближайшую
    	AreaItem nearArea = getNearArea(application.getDb().getALLAreasFromDB(), new Point(application.getLongitude(), application.getLatitude()));
    	if(nearArea!=null) {
    		uc =nearArea.getUC();
			application.setUC(uc);
		}
        return uc;
    }
	
	 /**
	  * Even-odd ray casting: each edge crossing left of the point flips res, so an odd count means
	  * inside. Fewer than three vertices never contain anything.
	  */
	 public static boolean contains(Point point, List<Point> pointList ) {
	        boolean res = false;
	        int size = pointList.size();
	        if(size<=2) return res;
	        Point lastPoint = pointList.get(size - 1);
	        for (Point curPoint : pointList) {
	        	// The half-open y test counts an edge only when its ends straddle the point's y,
	        	// which also keeps the divisor nonzero; the arithmetic is on longs, so the
	        	// division truncates.
	        	if (((curPoint.getY() <= point.getY() && point.getY() < lastPoint.getY()) || (lastPoint.getY() <= point.getY() && point.getY() < curPoint.getY()))
	                    && (point.getX() > (lastPoint.getX() - curPoint.getX()) * (point.getY() - curPoint.getY()) / (lastPoint.getY() - curPoint.getY()) + curPoint.getX())) {
	                if (res) {
	                    res = false;
	                }
	                else {
	                    res = true;
	                }
	            	}
	            
	            // Starting from the last vertex closes the polygon.
	            lastPoint = curPoint;
	        }
	    
	        return res;
	    }
	 
	 /**
	  * p must already be scaled as Point does. Only vertices closer than 10^8 scaled units (100
	  * degrees) count, so null comes back for an empty list or distant vertices.
	  */
	 public static AreaItem getNearArea(List<AreaItem> list, Point p) {
			AreaItem area = null;
			double minRast = Math.pow(10,8);
			for(AreaItem areaitem : list) {
				for(PoligonAreaItem poligon : areaitem.getPoligonList()) {
					for(SubPoligonItem sub : poligon.getSubPolList()) {
						double rast = Math.sqrt(Math.pow(p.getX()-sub.getLon()*MNOGETEL,2) + Math.pow(p.getY()-sub.getLat()*MNOGETEL,2));
						if(rast < minRast) {
							minRast =rast;
							area = areaitem;
						}
					}
				}
			}
			return area;
		}
	
	public static class Point {
		int x;
		int y;
		
		public long getX(){
			return x;
		}
		
		public long getY(){
			return y;
		}
		
		public Point(double x, double y) {
			// Truncates toward zero: 12.3456789 gives 12345678.
			this.x = (int)(x * MNOGETEL);
			this.y = (int)(y * MNOGETEL);
		}
	
		}

}
