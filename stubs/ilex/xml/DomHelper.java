/* Stand-in for OpenDCS ilex.xml.DomHelper: written from this project's callers. */
package ilex.xml;

import ilex.util.ErrorException;
import ilex.util.Logger;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM reading helpers. */
public class DomHelper
{
	/** Parses an XML file. @throws ErrorException naming the module and file on any error */
	public static Document readFile(String module, String path)
		throws ErrorException
	{
		try
		{
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return db.parse(new File(path));
		}
		catch(Exception ex)
		{
			throw new ErrorException(module + ": cannot read XML file '" + path + "': " + ex);
		}
	}

	/** @return the attribute's value, or null if the element has no such attribute. */
	public static String findAttr(Element elem, String name)
	{
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	/** @return the node's text with its surrounding blanks trimmed. */
	public static String getTextContent(Node node)
	{
		String s = node.getTextContent();
		return s == null ? "" : s.trim();
	}

	/** @return the node's children as XML text, markup included. */
	public static String getFullContent(Node node)
	{
		StringWriter sw = new StringWriter();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			NodeList kids = node.getChildNodes();
			for(int i = 0; i < kids.getLength(); i++)
				t.transform(new DOMSource(kids.item(i)), new StreamResult(sw));
		}
		catch(Exception ex)
		{
			return getTextContent(node);
		}
		return sw.toString();
	}

	/** @return the text as a boolean ("true"/"yes"/"on"/"1"), or dflt if it is empty. */
	public static boolean getBooleanContent(Node node, boolean dflt, String module)
	{
		String s = getTextContent(node);
		if (s.length() == 0)
			return dflt;
		return ilex.util.TextUtil.str2boolean(s);
	}

	/** @return the text as an integer, or dflt (with a warning) if it is not one. */
	public static int getIntegerContent(Node node, int dflt, String module)
	{
		String s = getTextContent(node);
		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException ex)
		{
			Logger.instance().warning(module + ": bad integer '" + s + "' in <"
				+ node.getNodeName() + "> -- using " + dflt);
			return dflt;
		}
	}
}
