/*
 * Copies a text file, found under the user's sitedef path, line by line into the page. It writes
 * either in the HTML head or in the body, as the constructor flag chooses, and can expand each
 * line with the user's properties.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/** 
Includes another (non-.page) file in the output.
Optionally uses environment variable expansion.
*/
public class IncludeElement extends PageElement
{
	private String filename;
	private boolean expand;
	/**
	 * True makes htmlHeader do the writing and false makes run do it. The other call writes
	 * nothing.
	 */
	private boolean htmlHeader;


	public IncludeElement(String name, boolean is_html_header)
	{
		super();
		filename = name;
		htmlHeader = is_html_header;
	}
	
	public void run(PrintWriter out, UserContext userContext) 
	{
		if (!htmlHeader)
			output(out, userContext);
	}
	
	/**
	 * A read failure writes an error line with the file path into the page instead of throwing.
	 * Lines already copied stay in the output.
	 */
	private void output(PrintWriter out, UserContext userContext)
	{
		String realSiteDefPath = userContext.getSitedefPath();
		File f = new File(realSiteDefPath, filename);

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(f));
			String line;
			while ((line=in.readLine()) != null)
			{
				if (expand)
					line = EnvExpander.expand(line, userContext.getProperties());
				out.println(line);
			}
		}
		catch (IOException ex)
		{
			out.println("Error reading '" + f.getPath() + "': " + ex);
		}
		finally
		{
			// A close failure is ignored so that it cannot replace the outcome of the read.
			if (in != null)
				try { in.close(); } catch (Exception ex) {}
		}
		
	}


	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
	public String getFilename() { return filename; }

	public void htmlHeader(PrintWriter out, UserContext userContext)
	{
		if (htmlHeader)
			output(out, userContext);
	}

	public void setExpand(boolean expand)
	{
		this.expand = expand;
	}
}
