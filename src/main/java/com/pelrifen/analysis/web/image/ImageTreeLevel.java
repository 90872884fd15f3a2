/*
 * Levels of the image directory tree from top down to image file. Each pairs a depth with the
 * Calendar field its child directories hold, or -1 where children carry no calendar field.
 */
package com.pelrifen.analysis.web.image;

import java.util.Calendar;

public enum ImageTreeLevel
{
	TOP(0,-1),
	STATION(1,Calendar.YEAR),
	YEAR(2,Calendar.MONTH),       // e.g. 2011
	MONTH(3,Calendar.DATE),       // e.g. 07 (July)
	DAY(4,Calendar.HOUR_OF_DAY),  // e.g. 01
	HOUR(5,-1),                   // e.g. 15
	IMAGE(6,-1);                  // e.g. <station>-20110701105857.jpg
	
	private int ordinal;
	private int childCalConstant;
	
	private ImageTreeLevel(int ordinal, int childCalConstant)
	{
		this.ordinal = ordinal;
		this.childCalConstant = childCalConstant;
	}
	public int getOrdinal()
	{
		return ordinal;
	}
	
	/**
	 * Returns null for a depth outside 0..6.
	 */
	public static ImageTreeLevel ordinal2Level(int ord)
	{
		for(ImageTreeLevel lvl : ImageTreeLevel.values())
			if (lvl.getOrdinal() == ord)
				return lvl;
		return null;
	}
	
	public int getChildCalConstant()
	{
		return this.childCalConstant;
	}
}
