/*
 * Interactive console driver for browsing an image tree. main installs a default WebSite so image
 * times format in UTC, builds the tree top from the first argument, and then run reads commands
 * until end of input.
 */
package com.pelrifen.analysis.web.image;

import com.pelrifen.analysis.web.WebSite;

import java.io.Console;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageTreeTest
{
	ImageTreeNode top = null;
	ImageTreeNode current = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	String station;
	
	public void run() throws Exception
	{
		// System.console() is null when there is no interactive terminal, so this must be run from
		// one.
		Console console = System.console();
		String line;
		while((line = console.readLine()) != null)
		{
			// "s <station>" selects a station and moves to its image nearest the present time.
			// Other commands act only once a current node exists.
			if (line.startsWith("s "))
			{
				station = line.substring(2).trim();
				current = top.randomSearch(station, new Date());
			}
			else if (current != null)
			{
				ImageTreeNode newImg = null;
				if (line.startsWith("-y") || line.startsWith("+y"))
					newImg = current.nextOrPrevAtLevel(ImageTreeLevel.YEAR, line.charAt(0)=='+');
				else if (line.startsWith("-m") || line.startsWith("+m"))
					newImg = current.nextOrPrevAtLevel(ImageTreeLevel.MONTH, line.charAt(0)=='+');
				else if (line.startsWith("-d") || line.startsWith("+d"))
					newImg = current.nextOrPrevAtLevel(ImageTreeLevel.DAY, line.charAt(0)=='+');
				else if (line.startsWith("-h") || line.startsWith("+h"))
					newImg = current.nextOrPrevAtLevel(ImageTreeLevel.HOUR, line.charAt(0)=='+');
				else if (line.startsWith("-") || line.startsWith("+"))
				{
					newImg = current.getNextOrPrevNode(line.charAt(0)=='+');
				}
				else if (!line.isEmpty() && Character.isDigit(line.charAt(0)))
				{
					try
					{
						newImg = top.randomSearch(station, sdf.parse(line));
					}
					catch (ParseException e)
					{
						System.out.println("Bad time: " + line);
					}
				}
				if (newImg != null)
					current = newImg;
			}
			// The state is printed after every line, including unrecognised ones.
			if (current != null)
			{
				System.out.println("Current Node: " + current);
				System.out.println("\tStation: " + current.getStationName() + "\t Time: " + current.getImageTime());
				System.out.println("\tRelative path: " + current.getRelPath());
			}
			else System.out.println("No current file");
		}
	}

	public static void main(String args[]) throws Exception
	{
		// Image times are shown in the site's zone (UTC by default).
		WebSite.setInstance(new WebSite());
		ImageTreeTest tst = new ImageTreeTest();
		tst.top = ImageTreeNode.getTop(args[0]);
		tst.run();
	}

}
