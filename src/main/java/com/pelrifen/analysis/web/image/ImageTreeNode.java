package com.pelrifen.analysis.web.image;

import com.pelrifen.analysis.web.WebSite;

import ilex.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Represents one node in the image file tree.
 * The tree consists of the following directory structure:
 * 
 * <top directory>
 *   <station></station>
 *     <year></year> 			e.g. 2011
 *       <month></month> 		e.g. 01
 *         <day></day> 			e.g. 01
 *           <hour></hour> 		e.g. 01
 *             <filename></filename> 	<station>-YYYYMMDDHHmmss.jpg
 */
public class ImageTreeNode
{
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat dispSdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z");
	private ImageTreeNode parent;
	private ImageTreeLevel level;
	private File file;
	
	/**
	 * Constructor
	 * @param parent node
	 * @param file for this node
	 */
	public ImageTreeNode(ImageTreeNode parent, File file)
	{
		this.parent = parent;
		this.file = file;
		// Level is one below the parent's; a child of an IMAGE node gets a null level, since
		// ordinal2Level(7) is null.
		this.level = parent == null ? ImageTreeLevel.TOP : ImageTreeLevel.ordinal2Level(parent.getLevel().getOrdinal() + 1);
	}
	
	/**
	 * Only valid for top.
	 * @param file to represent top
	 */
	private ImageTreeNode(File file)
	{
		this.level = ImageTreeLevel.TOP;
		this.file = file;
		parent = null; // because we know top does not have a parent
	}
	
	@Override
	public String toString()
	{
		return file.getPath() + "(" + level + ")";
	}
	
	/**
	 * Returns a node referring to the top directory of the tree.
	 * @param basePath Base path to top directory.
	 * @return node for top.
	 */
	public static ImageTreeNode getTop(String basePath)
	{
		return new ImageTreeNode(new File(basePath));
	}
	
	/**
	 * Only valid for top
	 * @param stationName name of the station directory
	 * @return node for the station
	 */
	public ImageTreeNode getStationNode(String stationName)
		throws ImageTreeException
	{
		if (this.level != ImageTreeLevel.TOP)
			throw new ImageTreeException("getStationNode only valid at top!");
		// Rejects names such as ".." or ones holding a separator, so the lookup stays a direct
		// child of the top directory.
		if (!isPlainName(stationName))
			throw new ImageTreeException("No such station '" + stationName + "'");
		File stnDir = new File(file, stationName);
		if (!stnDir.isDirectory())
			throw new ImageTreeException("No such station '" + stationName + "'");
		return new ImageTreeNode(this, stnDir);
	}
	
	/**
	 * @return the level of this node.
	 */
	public ImageTreeLevel getLevel()
	{
		return this.level;
	}
	
	public File getFile()
	{
		return file;
	}
	
	/**
	 * 'descend' from this directory to its first or last usable child
	 * @param first true if looking for first, false for last.
	 * @return the child node
	 */
	public ImageTreeNode getFirstOrLastNode(boolean first)
		throws ImageTreeException
	{
		if (!file.isDirectory())
			throw new ImageTreeException("getFirstOrLastNode: Node '" + file.getPath() + "' "
				+ "at level " + level.toString() + " is not a directory.");
		
		// An empty directory throws here rather than returning null, so callers stop by exception
		// at a dead end.
		String[] fileNames = file.list();
		if (fileNames == null || fileNames.length == 0)
			throw new ImageTreeException("getFirstOrLastNode: Node '" + file.getPath() + "' "
				+ "at level " + level.toString() + " cannot list directory.");
		
		// Names sort lexically; at IMAGE level only readable plain files count, above it only
		// directories, and other entries are skipped.
		for(String nm : sortFileNames(fileNames, first))
		{
			File child = new File(file, nm);
			ImageTreeNode childNode = new ImageTreeNode(this, child);
			boolean valid = false;
			if (childNode.getLevel() == ImageTreeLevel.IMAGE)
				valid = child.isFile() && child.canRead();
			else
				valid = child.isDirectory();
			if (valid)
				return childNode;
		}
		throw new ImageTreeException("getFirstOrLastNode: Node '" + file.getPath() + "' "
			+ "at level " + level.toString() + " No usable files in directory.");
	}
	
	public ImageTreeNode getFirstOrLastImage(boolean first)
		throws ImageTreeException
	{
		ImageTreeNode node = this;
		// Descends one level per step until an IMAGE node; getFirstOrLastNode never returns null,
		// so a dead end ends the loop by exception.
		while((node = node.getFirstOrLastNode(first)) != null)
			if (node.getLevel() == ImageTreeLevel.IMAGE)
				return node;
		// Shouldn't get here, but if it does then:
		return node;
	}
	
	/**
	 * Sorts and optionally reverses the passed string array.
	 * @param list
	 * @param ascending true = ascending order, false = descending
	 * @return the array in sorted order.
	 */
	private String[] sortFileNames(String[] list, boolean ascending)
	{
		// Sorts the caller's array in place; the descending copy comes from reversing the list
		// view.
		Arrays.sort(list);
		if (!ascending) 
		{
			List<String> temp = Arrays.asList(list);
			Collections.reverse(temp);
			list = temp.toArray(new String[0]);
		}
		return list;		
	}
	
	public ImageTreeNode getNextOrPrevNode(boolean next)
		throws ImageTreeException
	{
		// Stepping stops at the station: null tells callers there is no further sibling in this
		// direction.
		if (level == ImageTreeLevel.STATION)
			return null; // can't go any "above" the station, indicating this direction.
		
		String[] fileNames = parent.file.list();
		if (fileNames == null || fileNames.length == 0)
			throw new ImageTreeException("getNextOrPrevNode: Node '" + parent.file.getPath() + "' "
				+ "at level " + parent.level.toString() + " cannot list directory.");
		
		// Sorted descending when going back, so idx+1 is always the neighbour in the chosen
		// direction.
		String filenames[] = sortFileNames(fileNames, next);
		
		// Note: this loop must use an index, not an 'enhanced-for' so that we can get 'next' element.
		for( int idx = 0; idx < filenames.length; idx++ )
			if (filenames[idx].equals(file.getName()))
			{
				if (idx < filenames.length - 1)
				{
					return new ImageTreeNode(parent, new File(parent.file, filenames[idx+1]));
				}
				else // there is no next file at this level, so we'll go 'up' to parents
				{
					// At the end of this directory, move to the parent's neighbour and take its
					// first child going forward or its last going back, so the result stays at
					// this node's level; e.g. the next of hour 23 is the first hour of the
					// following day.
					ImageTreeNode nextDir = parent.getNextOrPrevNode(next);
					if (nextDir != null)
						return nextDir.getFirstOrLastNode(next); // first for next, last for prev
					return null;
				}
			}
		// Reached when this node's name is no longer in its parent's listing.
		throw new ImageTreeException("getNextOrPrevNode: Bad file '" + file.getPath() + "'");
	}
	
	/**
	 * Moves forward or backward by one unit at the given level.
	 * For image nodes, the date/time is taken from the file name.
	 * @param nextLevel level to go forward/backwards at
	 * @param next true to go forward, false to go backward
	 * @return the node found
	 * @throws ImageTreeException
	 */
	public ImageTreeNode nextOrPrevAtLevel(ImageTreeLevel nextLevel, boolean next)
		throws ImageTreeException
	{
		// build up the current date/time values, then add one in the direction of 'next' or 'prev'
		// then search for the actual - **or closest** - filename.
		GregorianCalendar cal = new GregorianCalendar();
		// cal starts at now in the JVM default zone, as sdf does; only an IMAGE node takes minutes
		// from its name. Example: "stn-20110701105857.jpg" gives "20110701105857", the 14
		// characters before the last dot.
		if(level == ImageTreeLevel.IMAGE)
		{
			String dateTime = "";
			try
			{
				String fn = file.getName();
				int dot = fn.lastIndexOf('.');
				dateTime = fn.substring(dot-14, dot);
				cal.setTime(sdf.parse(dateTime));
			}
			catch(Exception ex)
			{
				System.out.println("Error parsing filename date/time (" + dateTime + "):" + ex);
				// On a bad name the minute falls back to 0 and the other fields keep the current
				// time until the walk below overwrites them.
				cal.set(Calendar.MINUTE, 0);
			}
		}
		// Now zero out seconds, milliseconds
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		String stationName = null;
		
		// Walk up the tree from here to establish calendar parts already known
		ImageTreeNode walker = this;
		// Directory names overwrite year, month, day and hour from this node upward; month is
		// minus one because Calendar months run 0..11.
		while(walker.level != ImageTreeLevel.TOP)
		{
			switch(walker.level)
			{
			case STATION:
				stationName = walker.file.getName(); 
				break;
			case YEAR:   cal.set(Calendar.YEAR,Integer.parseInt(walker.file.getName())); 
				break;
			case MONTH:  cal.set(Calendar.MONTH,Integer.parseInt(walker.file.getName())-1); 
				break;
			case DAY:    cal.set(Calendar.DATE,Integer.parseInt(walker.file.getName())); 
				break;
			case HOUR:   cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(walker.file.getName())); 
				break;
			default:
			}
			walker = walker.parent;
		}
		
		// Now increment the calendar item at the requested nextLevel
		cal.add(
			ImageTreeLevel.ordinal2Level(nextLevel.ordinal()-1).getChildCalConstant(), 
			next ? 1 : -1);
		
		// The add above uses the child field of the level just above nextLevel, so DAY adds to
		// Calendar.DATE; only YEAR through HOUR give a valid field. Example: +d from 2011-07-31
		// 10:58 searches from 2011-08-01 10:58:00.
		ImageTreeNode ret = randomSearch(stationName, cal.getTime());
		// randomSearch returns the first image at or after the target, so an empty period can lead
		// back to this same file; a plain step then moves at least one image.
		if (ret.file.equals(file))
		{
			System.out.println("Random resulted in same file, doing " + (next?"next":"prev"));
			return this.getNextOrPrevNode(next);
		}
		else return ret;
	}
	
	public ImageTreeNode randomSearch(String stationId, Date t0)
		throws ImageTreeException
	{
		System.out.println("Doing random search for " + t0);
		
		// Any node can start the search; the top is found by walking the parents.
		ImageTreeNode top = this;
		while(top != null && top.level != ImageTreeLevel.TOP)
			top = top.parent;
		if (top == null)
			throw new ImageTreeException("No tree top!");
		
		if (!isPlainName(stationId))
			throw new ImageTreeException("No station tree for '" + stationId + "'");
		File stnDir = new File(top.file, stationId);
		if (!stnDir.isDirectory())
			throw new ImageTreeException("No station tree for '" + stationId + "'");
		ImageTreeNode nextDir = new ImageTreeNode(top, stnDir);
		
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(t0);
		ImageTreeNode nextLevelDir = nextDir;

		descend:
		while (nextLevelDir.level != ImageTreeLevel.HOUR)
		{
			// Example: at a YEAR node calConst is Calendar.MONTH, so July matches the directory
			// "07" after the +1.
			int calConst = nextLevelDir.level.getChildCalConstant();
			int intVal = cal.get(calConst);
			if (calConst == Calendar.MONTH)
				intVal++; // human month is 1-12 while cal's is 0..11
			System.out.println("Looking at " + nextLevelDir + " for value " + intVal 
				+ ", cal=" + cal.getTime());
			File fileList[] = nextLevelDir.file.listFiles();
			if (fileList == null)
			{
				throw new ImageTreeException("Bad directory '" + nextLevelDir.file.getPath() + "'");
			}
			// The sort is by path text, so the first name above intVal is the nearest later value
			// only when names have equal width, as with 07.
			Arrays.sort(fileList);
			for(File f : fileList)
			{
				try
				{
					int fv = Integer.parseInt(f.getName());
					if (fv == intVal) // Found -- descend 1 level
					{
						System.out.println("Found match");
						nextLevelDir = new ImageTreeNode(nextLevelDir, f);
						continue descend; // to the while loop to keep descending
					}
					else if (fv > intVal) // then there is no such time. Adjust intVal and descend 
					{
						// When only a later directory exists, the lower calendar parts reset to
						// the start of that period, so the search takes its earliest entries.
						if (nextLevelDir.level == ImageTreeLevel.STATION) // then 'set' MONTH=0
							cal.set(Calendar.MONTH,0);
						if (nextLevelDir.level == ImageTreeLevel.STATION 
							|| nextLevelDir.level == ImageTreeLevel.YEAR) // then 'set' DAY=1
							cal.set(Calendar.DATE,1);
						cal.set(Calendar.HOUR_OF_DAY,0); // always say HOUR=0 if we found a later one
						System.out.println("found dir after, zeroed subsequent calendar parts.");
						nextLevelDir = new ImageTreeNode(nextLevelDir, f);
						continue descend; // to the while loop to keep descending
					}
				}
				catch(NumberFormatException ex)
				{
					// Names that are not integers are skipped, not fatal.
					Logger.instance().warning("Bad filename '" + f.getPath() + "' -- skipped.");
				}
			}

			System.out.println("FellThrough1:");
			// Every entry is earlier than the target: take the first image of the next sibling
			// period, or else the last image under this directory.
			if (nextLevelDir.getLevel() != ImageTreeLevel.STATION) // try to advance to the 'next' one
			{
				ImageTreeNode nextGuy = nextLevelDir.getNextOrPrevNode(true);
				if (nextGuy != null)
					return nextGuy.getFirstOrLastImage(true);
		
			}
			return nextLevelDir.getFirstOrLastImage(false);
		}
		System.out.println("Got to hour level");
		// Note: nextLevelDir is a HOUR level here, look for the first filename
		// not earlier than the requested time
		Date tpart = cal.getTime();
		// The text compare works because every name in the hour shares the station prefix and a
		// fixed 14-digit stamp; a target of "stn-20110701105857.jpg" matches that file or the
		// first one after it.
		String searchFor = stationId + "-" + sdf.format(tpart) + ".jpg";
		File fileList[] = nextLevelDir.file.listFiles();
		Arrays.sort(fileList);
		for(File f : fileList)
			if (f.getName().compareTo(searchFor) >= 0)
				return new ImageTreeNode(nextLevelDir, f);

		// All the images at this HOUR are earlier than the requested time, so try the next HOUR.
		System.out.println("FellThrough2:");
		// Every image in this hour is earlier: take the first image of the next hour, or else the
		// station's last image.
		ImageTreeNode nextGuy = nextLevelDir.getNextOrPrevNode(true);
		if (nextGuy != null)
			return nextGuy.getFirstOrLastImage(true);
		// Else fell all the way through? Go back to station node and get the last image
		return nextDir.getFirstOrLastImage(false);
	}
	
	public String getStationName()
	{
		ImageTreeNode walker = this;
		// Null for the TOP node, which has no station above it.
		while(walker != null && walker.level != ImageTreeLevel.STATION)
			walker = walker.parent;
		if (walker == null)
			return null;
		return walker.file.getName();
	}
	
	/** @return a string describing the date/time of the currently selected image in the site's time zone */
	public String getImageTime()
	{
		// Empty string for non-image nodes and for names whose stamp cannot be parsed.
		if (level != ImageTreeLevel.IMAGE)
			return "";
		
		String dateTime = "";
		try
		{
			String fn = file.getName();
			int dot = fn.lastIndexOf('.');
			dateTime = fn.substring(dot-14, dot);
			// The stamp is parsed in the JVM default zone and shown in the site zone, so the
			// WebSite instance must be set.
			dispSdf.setTimeZone(WebSite.getInstance().getTimeZone());
			return dispSdf.format(sdf.parse(dateTime));
		}
		catch(Exception ex)
		{
			System.out.println("Error parsing filename date/time (" + dateTime + "):" + ex);
		}
		return "";
	}
	
	public String getRelPath()
	{
		// The top directory's own name is the first segment, e.g.
		// "images/stn/2011/07/01/10/stn-20110701105857.jpg" for a top of "images".
		StringBuilder sb = new StringBuilder(file.getName());
		ImageTreeNode ptr = parent;
		while(ptr != null)
		{
			sb.insert(0, ptr.file.getName() + "/");
			ptr = ptr.parent;
		}
		return sb.toString();
	}
	
	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}
	
	/**
	 * @return true if the name denotes a single entry directly within a directory.
	 */
	private static boolean isPlainName(String name)
	{
		// Rejects null, "", ".", ".." and any name holding '/' or the platform separator.
		return name != null && name.length() > 0
			&& !name.equals(".") && !name.equals("..")
			&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}
}
