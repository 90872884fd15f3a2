/*
 * Builds a station page from a site id taken from the request context. htmlHeader must run before
 * run, because it loads the site that run later uses to find the station image. htmlHeader reads
 * the site and its platform through the DECODES database, builds two HTML fragments (site details
 * with transport media, and a sensor table), and writes a script that puts them into the page when
 * it loads. run copies the image file named by the site's "image" property into the web images
 * directory and emits an img tag for it.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.ConfigSensor;
import decodes.db.Database;
import decodes.db.Platform;
import decodes.db.Site;
import decodes.db.TransportMedium;
import decodes.sql.SqlDatabaseIO;
import decodes.tsdb.DbIoException;
import decodes.util.TimeOfDay;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

/* 
 * Fills the site and sensor data of a station page and shows the station image.
 */
public class StationInfoElement extends PageElement
{
	private Site site;
	private int siteId;
	private int width=600;
	private int height=480;
	private String imgPath = "";
	private String nametype = "local";
	/**
	 * Root directory under which images/ is resolved when the station image is copied.
	 */
	private String twPath;
	private Platform platform;

	public StationInfoElement(String twPath)
	{
		this.twPath = twPath;
	}

	/**
	 * Any exception after initDecodes is printed and logged but not rethrown, so the page is then
	 * sent without the site-data script.
	 */
	@Override
	public void htmlHeader(PrintWriter out, UserContext context) throws DbIoException, WebPageException
	{
		System.out.println("Initializing Station Info Page");
		
		try{
		  // A failure here is only printed, and the method still goes on to read the site and
		  // platform.
		  initDecodes(context);
		}catch(Exception ex){ex.printStackTrace();}

		try
		{
			try
			{
				// A missing siteid property also ends here, because Integer.parseInt(null) throws
				// NumberFormatException.
				siteId = Integer.parseInt(context.getProperty("siteid"));
			}
			catch (NumberFormatException ex)
			{
				throw new WebPageException("Invalid site id :" + context.getProperty("siteid") + ". " + ex.getMessage());
			}

			TempestTsdb tsdb = context.getTsdb();
	
			site = tsdb.getSiteById(siteId);

			if (site == null)
			{
				throw new WebPageException("Invalid site id :" + context.getProperty("siteid") + ". No site with this id !");
			}

			// Quotes are escaped since the html ends up in a javascript string
			StringBuilder html = new StringBuilder();
			html.append("<table border=\"0\" width=\"100%\"> <tr  class=\"site-data-odd\"><td>Name : ");
			html.append(escapeText(site.getDisplayName()));
			html.append("</td></tr><tr   class=\"site-data-even\"><td>Description :");
			html.append(escapeText(site.getDescription().trim()));
			html.append("</td></tr>  <tr  class=\"site-data-odd\"> <td> Location :");
			
			new StaticMapHelper();
					
			html.append(escapeText(site.latitude) + "/" + escapeText(site.longitude));

			int dsArrayID = tsdb.getPlatformIdBySite(siteId, null);
			if (dsArrayID <= 0)
			{
				throw new WebPageException("Invalid platform id :" + context.getProperty("platId") + ". No platform with this id !");
			}
			else
			{
				platform = new Platform(dsArrayID);
				platform.read();

			}

			Iterator<TransportMedium> itm = platform.getTransportMedia();
	
			// Starting at 2 keeps the row colours alternating after the three fixed rows (odd,
			// even, odd): the first transport medium row is even, the second odd.
			int i = 2;
			while (itm.hasNext())
			{
				TransportMedium tm = itm.next();
	
				if (i % 2 == 0)
					{
					html.append("</td></tr>  <tr  class=\"site-data-even\"> <td> Transport Medium (");
					}	
				else
					{
					html.append("</td></tr>  <tr  class=\"site-data-odd\"> <td> Transport Medium (");
					}
	
				html.append(escapeText(tm.getMediumType()) + ") : " + escapeText(tm.getMediumId()));
	
				i++;
			}
	
			StringBuilder siteData = html.append("</td></tr></table>");
	
			//**************Site Data End *****************
	
			StringBuilder sensorData = new StringBuilder();

			if (platform != null)
			{
				sensorData.append("<table  width=\"100%\" align=\"center\"  border=\"4\" ><tr style=\"height:30;\" bgcolor=\"#ffffcc\" >");
				sensorData.append("<th style=\"height:30;\">Sensor Name</th>");
				sensorData.append("<th style=\"height:30;\">Unit</th>");
				sensorData.append("<th style=\"height:30;\">Mode</th>");
				sensorData.append("<th style=\"height:30;\">Sampling Interval</th>");
				Iterator<ConfigSensor> itc = platform.getConfig().getSensors();

				// The sensor rows start again at odd, because the header row uses its own colour.
				i = 1;

				while (itc.hasNext())
				{
					ConfigSensor cs = itc.next();
					
					if (i % 2 == 0)
					{
						sensorData.append("<tr  class=\"site-data-even\"> <td style=\"height:20px\">");
					}
					else
					{
						sensorData.append("<tr  class=\"site-data-odd\"> <td style=\"height:20px\">");
					}
	
					sensorData.append(escapeText(cs.sensorName));
					sensorData.append("</td> ");
					
					if(PropertiesUtil.getIgnoreCase(cs.properties,"unit") != null)
					{
						sensorData.append(" <td style=\"height:20px\">");
						sensorData.append(escapeText(PropertiesUtil.getIgnoreCase(cs.properties,"unit")));
						sensorData.append("</td> ");
					}
					else
					{
						sensorData.append(" <td style=\"height:20px\">");						
						sensorData.append("</td> ");
					}

					sensorData.append("<td style=\"height:20px\">");
					// 'F' is shown as Fixed and 'V' as Variable; only a fixed sensor gets an
					// interval, formatted by TimeOfDay.durationString, and any other mode shows
					// "N/A".
					sensorData.append((cs.recordingMode =='F')?"Fixed":(cs.recordingMode=='V')?"Variable":"Undefined" );
					sensorData.append(" </td><td style=\"height:20px\">");
					sensorData.append((cs.recordingMode =='F')?TimeOfDay.durationString(cs.recordingInterval):"N/A");
					sensorData.append("</tr>");
					
					i++;
				}
			}

			//**************Sensor Data End *****************

			
			createSiteDataScript(out, context, siteData.toString(), sensorData.toString());
			
		}
		catch (Exception ex)
		{
			// Errors are swallowed here so that the rest of the page can still be written.
			ex.printStackTrace();
			Logger.instance().warning("Exception in htmlHeader: " + ex);
		}
	}

	@Override
	public void run(PrintWriter out, UserContext context) throws DbIoException, WebPageException
	{
		// copyImage also sets imgPath, which decides below whether an image block is written at
		// all.
		copyImage();
		if(imgPath != null && !imgPath.equalsIgnoreCase(""))
		{
			out.println("");
			out.println("<div id=\"siteimage\" style=\"position:relative; top:0; left:0; width:"+getWidth()+"; height:"+getHeight()+"\" >");
			out.println("");
			out.println("<img  src=\""+escapeText(imgPath)+" \" width=\"" + getWidth() + "\" height=\"" + getHeight() +"\" />");
			out.println("</div>");
		}

	}

	
	/**
	 * Besides HTML escaping, this turns quotes, backslashes and line breaks into character
	 * references, so the escaped text can't end the single-quoted JavaScript string it is placed
	 * in. A null value becomes the text "null".
	 */
	private static String escapeText(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("&#92;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append("&#10;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The fragments are inserted into single-quoted JavaScript literals; their fixed markup uses
	 * only double quotes, and the data in them has passed through escapeText. The page must
	 * contain elements with ids sitedata and sensordata for the load handler to fill.
	 */
	private void createSiteDataScript(PrintWriter out, UserContext context, String siteData, String sensorsData)
	{
		out.println("");
		out.println("<script type=\"text/javascript\">");
		out.println("");
		out.println("<!--");
		out.println("");
		out.println("// The following code fills sitedata and sensordata div .");
		out.println("Event.add(window, 'load', function() {");
		out.println(" var el = document.getElementById('sitedata');");
		out.println("el.innerHTML = '" + siteData + "';");
		out.println(" var e2 = document.getElementById('sensordata');");
		out.println("e2.innerHTML = '" + sensorsData + "';");
		out.println("});");

		out.println("");
		out.println("//-->");
		out.println("");
		out.println("");
		out.println("</script>");
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getNametype()
	{
		return nametype;
	}

	public void setNametype(String nametype)
	{
		this.nametype = nametype;
	}
	
	/**
	 * Copy the image named by the site's "image" property to the images directory
	 *	Do a file transfer via streams
	 */
	private void copyImage()
	{
		// A null site, which is the case when htmlHeader failed before loading it, leaves imgPath
		// null and suppresses the image.
		imgPath = (site == null) ? null : PropertiesUtil.getIgnoreCase(site.getProperties(),"image");
		if(imgPath != null && !imgPath.equalsIgnoreCase(""))
		{
			try
			{
				File inFile = new File(imgPath);
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(inFile));
				try
				{
				String subName =(imgPath.endsWith(".png")?".png":(imgPath.endsWith(".gif"))?".gif":".jpg");
				 // imgPath becomes a path relative to twPath, for example "images/<display
				 // name>.png"; any extension other than .png or .gif is named .jpg, while the
				 // bytes are copied unchanged.
				 imgPath = "images/"+site.getDisplayName()+subName;
				 
				File outFile = new File(twPath+"/"+imgPath);
				
				// An existing target is left as it is, so a later change to the source file under
				// the same display name is not copied again.
				if(!outFile.exists())
				{
					BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outFile));
					try
					{
					
					int ch = -1;
					
					while((ch = input.read()) != -1)
					{
						output.write(ch);
					}
					
					}
					finally
					{
						output.close();
					}
				}
				}
				finally
				{
					input.close();
				}
			}catch(Exception ex)
			{ex.printStackTrace();}
				
		}
	}
	
	public void initDecodes(UserContext context) throws Exception
	{
		Database db = new Database();
		Database.setDb(db);

		SqlDatabaseIO dbio = new SqlDatabaseIO();
		// The DECODES Database is made the global instance and reads through the time-series
		// database's own connection and key generator, so the later Platform read uses that same
		// connection. The lists below are read before any platform is loaded.
		dbio.useExternalConnection(context.getTsdb().getConnection(), context.getTsdb().getKeyGenerator(), "TSDB");
	
		db.setDbIo(dbio);

		// Explicit reads of database objects
		db.enumList.read();
		db.dataTypeSet.read();
		db.engineeringUnitList.read();
		db.siteList.read();
	}
}
