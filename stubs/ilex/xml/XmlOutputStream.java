/* Stand-in for OpenDCS ilex.xml.XmlOutputStream: written from this project's callers. */
package ilex.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes XML elements, indented two blanks per level, with text escaped. The root element name
 * is kept for the caller's reference; elements are written as the caller opens them.
 */
public class XmlOutputStream
{
	private OutputStream out;
	private String rootElem;
	private int level = 0;

	public XmlOutputStream(OutputStream out, String rootElem)
	{
		this.out = out;
		this.rootElem = rootElem;
	}

	public void startElement(String name)
		throws IOException
	{
		writeLine("<" + name + ">");
		level++;
	}

	public void endElement(String name)
		throws IOException
	{
		level--;
		writeLine("</" + name + ">");
	}

	/** Writes "<name>value</name>" on one line. */
	public void writeElement(String name, String value)
		throws IOException
	{
		writeLine("<" + name + ">" + escape(value) + "</" + name + ">");
	}

	private void writeLine(String s)
		throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < level; i++)
			sb.append("  ");
		sb.append(s).append('\n');
		out.write(sb.toString().getBytes("UTF-8"));
	}

	/** @return s with &amp;, &lt;, &gt; and &quot; escaped. */
	public static String escape(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;");
	}
}
