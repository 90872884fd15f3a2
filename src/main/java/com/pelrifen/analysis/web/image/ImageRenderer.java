/*
 * Keeps a current image node in the station/year/month/day/hour image tree and moves it by station
 * name or jump code. initialize builds the tree top from the shared WebSite instance's image
 * directory and then calls run, so WebSite.setInstance must be called first. Failures are printed
 * and logged rather than thrown, and run reports the resulting node on standard output.
 */
package com.pelrifen.analysis.web.image;

import com.pelrifen.analysis.web.WebSite;

import ilex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageRenderer {

	public ImageTreeNode top = null;
	public ImageTreeNode current = null;
	public String station;
	public String jump; 
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	
	public void initialize(String station, String jump) {
		this.station = station;
		this.jump = jump;
			try {
				System.out.println("img dir " + WebSite.getInstance().getImageFilesDir());
				top = ImageTreeNode.getTop( WebSite.getInstance().getImageFilesDir());
				run();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error getting image tree node. " + e.getMessage());
				Logger.instance().warning("Error getting image tree node. " + e.getMessage());
			}
	}

	public void run() throws Exception
{
		// Station wins over jump: while station is set, each run restarts at that station's image
		// nearest the present time and ignores jump.
		if (station != null) 
		{
			current = top.randomSearch(station.trim(), new Date());
		}
		else if (current != null && jump != null)
		{
			ImageTreeNode newImg = null;
			// Codes: a sign plus y, m, d or h steps one unit at that level, and a bare sign steps
			// to the adjacent image. A leading digit is read as yyyyMMddHHmmss, e.g.
			// 20110701105857, and searched within the current node's station.
			if (jump.startsWith("-y") || jump.startsWith("+y"))
				newImg = current.nextOrPrevAtLevel(ImageTreeLevel.YEAR, jump.charAt(0)=='+');
			else if (jump.startsWith("-m") || jump.startsWith("+m"))
				newImg = current.nextOrPrevAtLevel(ImageTreeLevel.MONTH, jump.charAt(0)=='+');
			else if (jump.startsWith("-d") || jump.startsWith("+d"))
				newImg = current.nextOrPrevAtLevel(ImageTreeLevel.DAY, jump.charAt(0)=='+');
			else if (jump.startsWith("-h") || jump.startsWith("+h"))
				newImg = current.nextOrPrevAtLevel(ImageTreeLevel.HOUR, jump.charAt(0)=='+');
			else if (jump.startsWith("-") || jump.startsWith("+"))
			{
				newImg = current.getNextOrPrevNode(jump.charAt(0)=='+');
			}
			else if (Character.isDigit(jump.charAt(0)))
				newImg = top.randomSearch(current.getStationName(), sdf.parse(jump));
			// A null result leaves current where it was.
			if (newImg != null)
				current = newImg;
		}
		if (current != null) 
		{
			System.out.println("Current Node: " + current);
			System.out.println("\tStation: " + current.getStationName() + "\t Time: " + current.getImageTime());
			System.out.println("\tRelative path: " + current.getRelPath());
		}
		else System.out.println("No current file");

	}
	
	public ImageTreeNode getCurrent() {
		return current;
	}

	public void setCurrent(ImageTreeNode current) {
		this.current = current;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getJump() {
		return jump;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

}
