/*
 * Loads a static map image, resizes it to the requested size and builds a MapProjection from that
 * size and the two corner coordinates, so that later latitude/longitude pairs can be turned into
 * pixel points. initializeStaticMap must run before convertLatLongToXYCoord, because it is the
 * only method that assigns the projection. Coordinate text is parsed by fetchlatLong, which first
 * tries a decimal form and then falls back to degMinSec. Results go into latLongKeeper, keyed by
 * the original text, and the callers read them back from there. The westLongitude flag is state
 * shared between fetchlatLong and the degree-minute-second parsers.
 */
package com.pelrifen.analysis.web;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/*
 * Helper class for static maps.
 */
public class StaticMapHelper
{
	double topLeftLat;
	double topLeftLong;
	double bottomRightLat;
	double bottomRightLong;
	private String staticMap = "";
	private String twPath = "";
	MapProjection map;
	/**
	 * Passed unchanged to MapProjection; the no-argument constructor leaves it at 1.
	 */
	private int MAP_PROJECTION=1;
	/**
	 * Keyed by the exact coordinate text, so a latitude and a longitude with identical text share
	 * one entry, and the longitude put last overwrites it.
	 */
	private HashMap<String, Double> latLongKeeper = new HashMap<String, Double>();
	/**
	 * Cleared when a degree-minute-second string has an 'E' after its seconds; fetchlatLong sets
	 * it back to true before each such longitude parse.
	 */
	private boolean westLongitude = true;

	public StaticMapHelper()
	{
	}

	public StaticMapHelper(String twpath, int mapProjection)
	{
		this.twPath=twpath;
		this.MAP_PROJECTION = mapProjection;
	}

	/**
	 * @return the staticMap
	 */
	public String getStaticMap()
	{
		return staticMap;
	}

	/**
	 * @param staticMap
	 *            the staticMap to set
	 */
	public void setStaticMap(String staticMap)
	{
		this.staticMap = staticMap;
	}

	/**
	 * @return the twPath
	 */
	public String getTwPath()
	{
		return twPath;
	}

	/**
	 * @param twPath
	 *            the twPath to set
	 */
	public void setTwPath(String twPath)
	{
		this.twPath = twPath;
	}

	/**
	 * @return the latLongKeeper
	 */
	public HashMap<String, Double> getLatLongKeeper()
	{
		return latLongKeeper;
	}

	/**
	 * @param latLongKeeper
	 *            the latLongKeeper to set
	 */
	public void setLatLongKeeper(HashMap<String, Double> latLongKeeper)
	{
		this.latLongKeeper = latLongKeeper;
	}

	/**
	 * Both corners are "lat,long" text, for example "45.5N,120.25W". The resized image, not the
	 * file's original size, defines the pixel space of the projection. Any failure is printed and
	 * rethrown as StaticMapException, including a missing file, for which loadImage returns null.
	 */
	public void initializeStaticMap(String topLeft, String bottomRight, int imgw, int imgh) throws StaticMapException
	{
		// Fetch the static image and get its dimensions
		try
		{
			System.out.println("static map : tw path --->" + getTwPath());
			System.out.println("map " + getStaticMap());
			BufferedImage im = loadImage(getTwPath() + "/" + getStaticMap());
			BufferedImage im2 = loadImage(getTwPath() + "/" + getStaticMap(), imgw, imgh);
			// The projection uses the resized dimensions, so points returned later match an image
			// drawn at imgw by imgh.
			Dimension size = new Dimension(im2.getWidth(), im2.getHeight());

			// decode the corners
			String topLeftLat = topLeft.substring(0, topLeft.indexOf(","));
			// Splits at the first comma; a corner with no comma makes substring fail with index
			// -1, and that failure is wrapped below.
			String topLeftLong = topLeft.substring(topLeft.indexOf(",") + 1);
			String bottomRightLat = bottomRight.substring(0, bottomRight.indexOf(","));
			String bottomRightLong = bottomRight.substring(bottomRight.indexOf(",") + 1);
			fetchlatLong(topLeftLat, topLeftLong);
			fetchlatLong(bottomRightLat, bottomRightLong);
			// An empty or null coordinate makes fetchlatLong store nothing, so get returns null
			// here, unboxing throws, and the caller sees a StaticMapException.
			this.topLeftLat = latLongKeeper.get(topLeftLat);
			this.topLeftLong = latLongKeeper.get(topLeftLong);
			this.bottomRightLat = latLongKeeper.get(bottomRightLat);
			this.bottomRightLong = latLongKeeper.get(bottomRightLong);

			this.map = new MapProjection(size, this.topLeftLat, this.topLeftLong, this.bottomRightLat,
				this.bottomRightLong, this.MAP_PROJECTION);

			// Update Image Size
			if (im.getWidth() != imgw || im.getHeight() != imgh)
			{
				// The file is overwritten with the resized copy, so on the next call the stored
				// image already has the requested size and no rewrite happens.
				saveImage(im2, getTwPath() + "/" + getStaticMap());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new StaticMapException("Can not load static map :" + e.getMessage());

		}
	}

	/**
	 * Returns null if the file can't be read; the exception is only printed.
	 */
	public static BufferedImage loadImage(String path)
	{
		BufferedImage webMapImage = null;

		try
		{
			webMapImage = ImageIO.read(new File(path));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return webMapImage;

	}

	/** Save the image back to a disk file. */
	public static void saveImage(BufferedImage imageToSave, String fname)
	{
		try
		{

			// The file extension picks the encoder; any name not ending in .png or .gif is written
			// as JPEG.
			ImageIO.write(imageToSave, fname.endsWith(".png") ? "png" : fname.endsWith(".gif") ? "gif" : "jpg", new File(
				fname));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scales to i by j pixels and draws the result into a new buffer of the same image type as the
	 * source.
	 */
	public static BufferedImage scaleImage(BufferedImage image, int i, int j)
	{
		Image scaledImage = image.getScaledInstance(i, j, Image.SCALE_FAST);
		BufferedImage imageBuff = new BufferedImage(i, j, image.getType());
		Graphics2D g = imageBuff.createGraphics();
		g.drawImage(scaledImage, 0, 0, null);
		g.dispose();

		return imageBuff;
	}

	public static BufferedImage loadImage(String path, int imgw, int imgh)
	{
		BufferedImage originalImage;
		BufferedImage resizedImage = null;
		try
		{
			originalImage = ImageIO.read(new File(path));
			// TYPE_INT_RGB has no alpha channel, so transparency in the source is not kept in the
			// resized copy.
			resizedImage = new BufferedImage(imgw, imgh, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = resizedImage.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(originalImage, 0, 0, imgw, imgh, null);
			g.dispose();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resizedImage;
	}

	/**
	 * Returns without storing anything when either argument is null or empty. If either value can
	 * be parsed in neither the decimal nor the degree-minute-second form, a StaticMapException is
	 * thrown before either value is stored.
	 */
	public void fetchlatLong(String latit, String longt) throws StaticMapException
	{
		double lat = 0.0, longitude = 0.0;

		if (latit == null || latit.equals("") || longt == null || longt.equals(""))
		{
			return;
		}

		try
		{
			// Trims trailing letters back to the last digit or dot: "120.25W" parses "120.25" and
			// keeps "W" as the suffix. The loop stops at index 0, so a text with no digits fails
			// to parse and goes to the fallback.
			int idx = latit.length() - 1;
			while (idx > 0 && !Character.isDigit(latit.charAt(idx)) && latit.charAt(idx) != '.')
			{
				idx--;
			}
			lat = MapProjection.convertDegreestoRadians(Double.parseDouble(latit.substring(0, idx + 1)));
			// Only the trimmed suffix is checked, without regard to case, so "45.5s" and "45.5S"
			// both give a negative latitude.
			if (lat > 0.0 && latit.substring(idx + 1).toUpperCase().indexOf('S') >= 0)
				lat = -lat;
		}
		catch (NumberFormatException e)
		{
			// Reached for texts such as "45 30 15 N", whose trimmed part "45 30 15" is not a
			// decimal number.
			try
			{
				lat = degMinSec(latit);
				// Here the whole text is searched and the check is case-sensitive, so only an
				// uppercase 'S' negates.
				if (lat > 0.0 && latit.indexOf('S') >= 0)
				{
					lat = -lat;
				}
			}
			catch (NumberFormatException ex)
			{
				throw new StaticMapException("StaticMap: Bad latitude format '" + latit + "' -- skipped. " + e.getMessage());
			}
		}
		try
		{
			int idx = longt.length() - 1;
			while (idx > 0 && !Character.isDigit(longt.charAt(idx)) && longt.charAt(idx) != '.')
			{
				idx--;
			}
			longitude = MapProjection.convertDegreestoRadians(Double.parseDouble(longt.substring(0, idx + 1)));
			// A decimal longitude is negated only when its trimmed suffix contains a 'W' in either
			// case, for example "120.25w".
			if (longitude > 0.0 && longt.substring(idx + 1).toUpperCase().indexOf('W') >= 0)
				longitude = -longitude;
		}
		catch (NumberFormatException e)
		{
			try
			{
				westLongitude = true;
				longitude = degMinSec(longt);
				// degMinSec runs first, so an 'E' in this same text has already cleared the flag.
				// The flag is set back to true before each parse, so it does not carry over to
				// later calls on this instance. A decimal longitude is negated only by a trailing W.
				if (westLongitude && longitude > 0.0)
				{
					longitude = -longitude;
				}
			}
			catch (NumberFormatException ex)
			{
				throw new StaticMapException("StaticMap: Bad longitude format '" + longt + "' -- skipped. " + e.getMessage());
			}
		}
		latLongKeeper.put(latit, lat);
		latLongKeeper.put(longt, longitude);

	}

	/**
	 * Reads three integer groups separated by any runs of non-digits: "120d 15m 30s E" gives 120,
	 * 15 and 30 and clears westLongitude. A text with fewer than three groups, such as "45.5" (45,
	 * then 5), throws NumberFormatException("No seconds").
	 */
	public double degMinSec(String latstr) throws NumberFormatException
	{
		int deg, min, sec;
		int idx = 0;
		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No degrees");
		}
		int st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		deg = Integer.parseInt(latstr.substring(st, idx));

		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No minutes");
		}
		st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		min = Integer.parseInt(latstr.substring(st, idx));

		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No seconds");
		}
		st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		// Only the integer part of the seconds is read: for "10 20 30.5" the ".5" is skipped while
		// the loop below scans for 'E'.
		sec = Integer.parseInt(latstr.substring(st, idx));
		// An 'E' after the seconds marks an east longitude
		while (idx < latstr.length())
		{
			if (latstr.charAt(idx) == 'E')
			{
				westLongitude = false;
				break;
			}
			idx++;
		}

		return MapProjection.convertDMStoRadians(deg, min, sec);
	}

	/**
	 * Converts a latitude/longitude pair to a point on the static map.
	 * @throws StaticMapException if a coordinate can not be parsed
	 */
	public Point convertLatLongToXYCoord(String latitd, String loginit) throws StaticMapException
	{
		// map is null until initializeStaticMap has run. Both texts must parse, or the lookups
		// return null and unboxing fails.
		fetchlatLong(latitd, loginit);

		return map.getPoint(latLongKeeper.get(latitd), latLongKeeper.get(loginit));
	}

	/**
	 * Uses the same three-group parsing as degMinSec but returns decimal degrees: "45 30 15" gives
	 * 45 + 30/60.0 + 15/3600.0 = 45.50417. An 'E' after the seconds also clears the shared
	 * westLongitude flag.
	 */
	public double converToDegrees(String latstr)
	{
		int deg, min, sec;
		int idx = 0;
		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No degrees");
		}
		int st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		deg = Integer.parseInt(latstr.substring(st, idx));

		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No minutes");
		}
		st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		min = Integer.parseInt(latstr.substring(st, idx));

		while (idx < latstr.length() && !Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		if (idx == latstr.length())
		{
			throw new NumberFormatException("No seconds");
		}
		st = idx;
		while (idx < latstr.length() && Character.isDigit(latstr.charAt(idx)))
		{
			idx++;
		}
		sec = Integer.parseInt(latstr.substring(st, idx));
		// An 'E' after the seconds marks an east longitude
		while (idx < latstr.length())
		{
			if (latstr.charAt(idx) == 'E')
			{
				westLongitude = false;
				break;
			}
			idx++;
		}

		return deg + (min / 60.0) + (sec / 3600.0);

	}
}
