package com.pelrifen.analysis.web;

import java.awt.Dimension;
import java.awt.Point;

/**
 Responsible for transforming geographic coordinates (latitude and
 longitude) into pixel coordinates based upon a specified projection method.
*/
public class MapProjection
{
	double topLat;
	double leftLong;
	double bottomLat;
	double rightLong;
	Dimension size;
	int type;
	
	static final int LINEAR = 1;
	static final int MERCATOR = 2;
	static final int ORTHOGRAPHIC = 3;
	
	/** 
	 Construct a map projection with the specified parameters
	 @param size size of the map output in pixels
	 @param topLat latitude of top row in map (upper)
	 @param leftLong longitude of left column in map
	 @param bottomLat latitude of bottom row in map (lower)
	 @param rightLong longitude of right column in map
	 @param type type of projection (LINEAR, MERCATOR or ORTHOGRAPHIC)
	 */
	public MapProjection(Dimension size, double topLat, double leftLong, double bottomLat, double rightLong, int type)
	{
		this.topLat = topLat;
		this.leftLong = leftLong;
		this.bottomLat = bottomLat;
		this.rightLong = rightLong;
		this.size = size;
		this.type = type;
	}
	
	/**
	 Find the pixel coordinates at the location specified by latitude and longitude
	 @param lat latitude
	 @param lon longitude
	 @return pixel coordinates within this projection
	 */
	public Point getPoint(double lat, double lon)
	{
		int xp = 0, yp = 0;
		double d;
	    switch(type)
		{
			case MERCATOR:
				d = size.getWidth()-1;
				d /= (rightLong-leftLong);
				d *= (lon - leftLong);
				xp = (int) d;
				
				// Mercator y = ln(tan(lat) + sec(lat))
				double yBottom = Math.log(Math.tan(bottomLat) + 1.0/Math.cos(bottomLat));
				double yTop = Math.log(Math.tan(topLat) + 1.0/Math.cos(topLat));
				double yLat = Math.log(Math.tan(lat) + 1.0/Math.cos(lat));
				d = size.getHeight()-1;
				d /= (yBottom-yTop);
				d *= (yLat - yTop);
				yp = (int) d;
				break;
			case ORTHOGRAPHIC:
				double lat1 = (topLat+bottomLat)/2.0;
				double lon1 = (rightLong+leftLong)/2.0;
				double dp = -size.getWidth()/2.0 / (Math.cos(topLat)*Math.sin(leftLong-lon1));
				double x, y;
				
				// Rotate:
				// x = cosB * cos(lon-lon0)
				// y = cosB0 * sinB - sinB0 * cosB * cos(lon-lon0)
				
				x = dp * Math.cos(lat) * Math.sin(lon-lon1);
				y = dp * (Math.cos(lat1)*Math.sin(lat) - Math.sin(lat1)*Math.cos(lat)*
					Math.cos(lon-lon1));
				
				// Translate to upper left corner
				x += size.getWidth()/2;
				y = size.getHeight()/2 - y;
				
				xp = (int)x;
				yp = (int)y;
				break;
			case LINEAR:
			default:
				d = size.getWidth()-1;
				d /= (rightLong-leftLong);
				d *= (lon - leftLong);
				xp = (int) d;
				d = size.getHeight()-1;
				d /= (bottomLat-topLat);
				d *= (lat - topLat);
				yp = (int) d;
				break;
		}

		return new Point(xp, yp);
	}
	
	/**
	 Convenience method for converting degrees, minutes and seconds to
	 radians
	 @param degrees degrees latitude or longitude 0-90 or 0-180
	 @param minutes minutes latitude or longitude 0-59
	 @param seconds seconds latitude or longitude 0-59.99999
	 @return degrees in decimal in radians
	 */
	public static double convertDMStoRadians(int degrees, int minutes, double seconds)
	{
		return Math.toRadians(degrees + (double)minutes/60.0 + seconds/3600.0);
	}
	
	/**
	 Convenience method for decimal degrees to radians
	 @param degrees decimal degrees
	 @return degrees in decimal in radians
	 */
	public static double convertDegreestoRadians(double degrees)
	{
		return Math.toRadians(degrees);
	}
}
