/* Stand-in for OpenDCS lrgs.common.SearchCriteria: written from this project's callers. */
package lrgs.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Which messages to retrieve from an LRGS. Kept in a text file, one "KEY: value" a line ('#'
 * starts a comment): LRGS_SINCE, LRGS_UNTIL (times such as "now - 1 hour"), SPACECRAFT (E, W or
 * A for any), BAUD, and the repeatable NETWORK_LIST, DCP_ADDRESS and CHANNEL.
 */
public class SearchCriteria
{
	public String LrgsSince = null;
	public String LrgsUntil = null;
	public Vector<String> NetlistFiles = new Vector<String>();
	public Vector<DcpAddress> DcpAddrs = new Vector<DcpAddress>();
	public Vector<Integer> channels = new Vector<Integer>();
	/** 'E' east, 'W' west, 'A' any. */
	public char spacecraft = 'A';
	/** Baud rate to select, or null for any. */
	public String baud = null;

	public SearchCriteria()
	{
	}

	public SearchCriteria(File f)
		throws IOException, SearchSyntaxException
	{
		parseFile(f);
	}

	public String getLrgsUntil()
	{
		return LrgsUntil;
	}

	/** Clears this object, then reads the criteria from the file. */
	public void parseFile(File f)
		throws IOException, SearchSyntaxException
	{
		LrgsSince = LrgsUntil = baud = null;
		spacecraft = 'A';
		NetlistFiles.clear();
		DcpAddrs.clear();
		channels.clear();
		try (BufferedReader br = new BufferedReader(new FileReader(f)))
		{
			String line;
			int lineNum = 0;
			while ((line = br.readLine()) != null)
			{
				lineNum++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int colon = line.indexOf(':');
				if (colon < 0)
					throw new SearchSyntaxException(f.getName() + ":" + lineNum + " no ':' in '" + line + "'");
				String key = line.substring(0, colon).trim().toUpperCase();
				String val = line.substring(colon + 1).trim();
				if (key.equals("LRGS_SINCE"))
					LrgsSince = val;
				else if (key.equals("LRGS_UNTIL"))
					LrgsUntil = val;
				else if (key.equals("NETWORK_LIST"))
					NetlistFiles.add(val);
				else if (key.equals("DCP_ADDRESS"))
					DcpAddrs.add(new DcpAddress(val));
				else if (key.equals("BAUD"))
					baud = val;
				else if (key.equals("SPACECRAFT") && val.length() == 1 && "EWA".indexOf(val.toUpperCase()) >= 0)
					spacecraft = val.toUpperCase().charAt(0);
				else if (key.equals("CHANNEL"))
				{
					try { channels.add(Integer.parseInt(val)); }
					catch(NumberFormatException ex)
					{
						throw new SearchSyntaxException(f.getName() + ":" + lineNum + " bad channel '" + val + "'");
					}
				}
				else
					throw new SearchSyntaxException(f.getName() + ":" + lineNum + " bad line '" + line + "'");
			}
		}
	}

	/** Writes the criteria in the form parseFile reads. */
	public void saveFile(File f)
		throws IOException
	{
		try (PrintWriter pw = new PrintWriter(f))
		{
			pw.println("# LRGS search criteria");
			if (LrgsSince != null && LrgsSince.length() > 0)
				pw.println("LRGS_SINCE: " + LrgsSince);
			if (LrgsUntil != null && LrgsUntil.length() > 0)
				pw.println("LRGS_UNTIL: " + LrgsUntil);
			for (String nl : NetlistFiles)
				pw.println("NETWORK_LIST: " + nl);
			for (DcpAddress a : DcpAddrs)
				pw.println("DCP_ADDRESS: " + a);
			for (Integer c : channels)
				pw.println("CHANNEL: " + c);
			if (spacecraft != 'A')
				pw.println("SPACECRAFT: " + spacecraft);
			if (baud != null)
				pw.println("BAUD: " + baud);
		}
	}
}
