/*
 * Compares the toolkit's own version with the 'version' property fetched by HTTP GET from the
 * configured update URL, and writes each outcome as a line to the UpdateMonitor given at
 * construction. Nothing is thrown to the caller: a blank URL, a non-200 answer or any exception
 * becomes a message instead.
 */
package com.pelrifen.dcstool.update;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
Asks the update server (the 'updateUrl' setting of the toolkit config) for the
current release. The server answers with properties: 'version' (as in
ToolkitVersion.version) and optionally 'releaseDate' and 'notes'. Everything
is reported through the UpdateMonitor.
*/
public class DcsToolUpdateChecker
{
	private UpdateMonitor monitor;
	private boolean verbose = false;

	public DcsToolUpdateChecker(UpdateMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	public void checkForUpdates()
	{
		String url = DcsToolConfig.instance().getUpdateUrl();
		monitor.println("Current version: " + ToolkitVersion.startTag());
		if (url == null || url.trim().length() == 0)
		{
			monitor.println("No update server is configured (set 'updateUrl' in "
				+ DcsToolConfig.instance().getConfigFilePath() + ").");
			return;
		}
		try
		{
			if (verbose)
				monitor.println("Connecting to " + url);
			HttpURLConnection con = (HttpURLConnection)new URL(url.trim()).openConnection();
			// Ten-second limits on connecting and on each read mean a silent server ends in the
			// catch message instead of blocking the caller indefinitely.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			int rc = con.getResponseCode();
			if (verbose)
				monitor.println("Server response: " + rc);
			if (rc != HttpURLConnection.HTTP_OK)
			{
				monitor.println("Update server answered " + rc + " -- cannot check for updates.");
				return;
			}
			Properties props = new Properties();
			InputStream is = con.getInputStream();
			// The stream is closed even when load throws; that exception then reaches the catch
			// below.
			try { props.load(is); }
			finally { is.close(); }
			String latest = props.getProperty("version");
			// Versions are compared as exact strings after trimming, so any difference from
			// ToolkitVersion.version counts as a new version.
			if (latest == null)
				monitor.println("Update server gave no version.");
			else if (latest.trim().equals(ToolkitVersion.version))
				monitor.println("Your toolkit is up to date.");
			else
			{
				monitor.println("A new version is available: " + latest.trim()
					+ " " + props.getProperty("releaseDate", ""));
				String notes = props.getProperty("notes");
				if (notes != null)
					monitor.println(notes);
			}
		}
		catch(Exception ex)
		{
			monitor.println("Cannot reach update server '" + url + "': " + ex);
		}
	}
}
