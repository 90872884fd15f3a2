package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
This is like SetPropertyElement except that it also notifies
the browser of the change. It sets the web-session 'group' property
and generates the JavaScript call that selects the group in the browser.
*/
public class SetGroupElement
	extends PageElement
{
	private String groupName;

	public SetGroupElement(String groupName)
	{
		super();
		this.groupName = groupName;
	}

	@Override
	public void run(PrintWriter pw, UserContext uc)
	{
		// The property is set before the script is written, so later elements on this page already
		// see the new group.
		uc.setProperty("group", groupName);
		pw.println("<script type=\"text/javascript\">");
		pw.println("    setGroupByValue(\"" + jsEscape(groupName) + "\");");
		pw.println("</script>");
	}

	private static String jsEscape(String s)
	{
		String t = String.valueOf(s);
		StringBuilder sb = new StringBuilder(t.length());
		for (char c : t.toCharArray())
		{
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
			 || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public String getGroupName()
	{
		return groupName;
	}
}
