/* Stand-in for OpenDCS decodes.util.ChannelMap: written from this project's callers. */
package decodes.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.TreeSet;

/**
 * The list of GOES channels, read from a text file where each line starts with a channel number
 * (other columns, such as the baud rate, are ignored). Only file: URLs and loopback hosts are
 * read: this machine reaches no outside address, so for any other host loadFromUrl fails and the
 * caller takes its offline path.
 */
public class ChannelMap
{
	private TreeSet<Integer> channels = new TreeSet<Integer>();

	public void loadFromUrl(String url)
		throws IOException
	{
		URL u = new URL(url);
		String h = u.getHost();
		if (!u.getProtocol().equals("file") && !h.equals("localhost") && !h.startsWith("127.")
		 && !h.equals("[::1]"))
			throw new IOException("Channel map host '" + u.getHost() + "' is not reachable from here.");
		channels.clear();
		BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()));
		try
		{
			String line;
			while((line = br.readLine()) != null)
			{
				String[] t = line.trim().split("[\\s,]+");
				try
				{
					channels.add(Integer.parseInt(t[0]));
				}
				catch(NumberFormatException ex) { }
			}
		}
		finally
		{
			br.close();
		}
	}

	/** @return the channels read, ascending. */
	public int[] getChannelList()
	{
		int[] ret = new int[channels.size()];
		int i = 0;
		for(Integer c : channels)
			ret[i++] = c;
		return ret;
	}
}
