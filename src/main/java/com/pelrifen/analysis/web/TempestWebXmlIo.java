/*
 * Parses three kinds of XML configuration file into objects: page files into WebPage, site files
 * into WebSite and chart files into ChartSpec. Each read method loads a DOM through DomHelper,
 * creates an empty object and fills it with the matching setFromDoc overload. Each overload checks
 * the root element name and the required name attribute, then walks the child elements and matches
 * their names case-insensitively, handing compound ones to node2* builders. Page parsing also
 * keeps a buffer of loose text and unrecognized markup, which is flushed as an InsertElement
 * before each recognized element and once at the end, so page order is kept. The static twPath is
 * read when station info and static map elements are built.
 */
package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

import ilex.util.ErrorException;
import ilex.util.Logger;
import ilex.util.TextUtil;
import ilex.xml.DomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Handles I/O of WebPages and various elements.
*/
public class TempestWebXmlIo
{
	/**
	 * Label used as the prefix of error and warning messages and passed to DomHelper calls.
	 */
	public static final String module = "WebPageXmlIo";
	/**
	 * Shared path handed to each StationInfoElement and StaticMapElement when it is built; it
	 * starts as the empty string until setTwPath is called.
	 */
	public static String twPath = "";

	/**
	 * Command-line entry that installs a fresh WebSite instance and then parses the file named by
	 * the first argument, but only when that name ends in ".page"; the parsed page is discarded,
	 * so this run only shows whether parsing succeeds.
	 */
	public static void main( String args[] )
		throws Exception
	{
		WebSite.setInstance(new WebSite());
		String inFile = args[0];
		if (inFile.endsWith(".page"))
			readWebPageFile(inFile);
	}

	/**
	* Read a webpage configuration file and return the WebPage object.
	* @param pageFile the file name
	* @return the WebPage object.
	* @throws WebXmlException on any error.
	*/
	public static WebPage readWebPageFile(String pageFile)
		throws WebXmlException
	{
		Logger.instance().info("readWebPageFile '" + pageFile + "'");
		// Any exception from reading or parsing is caught here, including a WebXmlException thrown
		// by setFromDoc, and is rethrown as a new WebXmlException whose message adds the module
		// and file name.
		try
		{
			Document doc = DomHelper.readFile(module, pageFile);
			WebPage ret = new WebPage();
			setFromDoc(ret, doc, pageFile);
			return ret;
		}
		catch(Exception ex)
		{
			// The cause's toString text becomes part of the message, and the stack trace goes to
			// standard error before the rethrow.
			String msg = module + ": Error reading '" + pageFile + "': " + ex;
			System.err.println(msg);
			ex.printStackTrace(System.err);
			throw new WebXmlException(msg);
		}
	}

	/**
	* Initialize a WebPage object from an XML document.
	* @param wp the WebPage to set.
	* @param doc XML Document.
	* @throws WebXmlException on any error.
	*/
	public static void setFromDoc( WebPage wp, Document doc, String filename )
		throws WebXmlException
	{
		// The root name is compared ignoring case, so a root of "WebPage" or "WEBPAGE" is accepted
		// just like "webpage".
		Node topNode = doc.getDocumentElement();
		if (!topNode.getNodeName().equalsIgnoreCase("webpage"))
		{
			String msg = module + ": Wrong type of XML file"
				+ " -- top element must be 'webpage'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}

		// A missing name attribute stops the parse before any child is read, so the WebPage is
		// left with nothing set.
		String name = DomHelper.findAttr((Element)topNode, "name");
		if (name == null)
		{
			String msg = module + ": WebPage element missing"
				+ " requred 'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		wp.setName(name);
		// Holds text and re-serialized markup waiting to become an InsertElement; the recursive
		// walk appends to it and flushes it whenever a recognized element appears.
		StringBuilder intermedText = new StringBuilder();
		webPageFillRecursive(wp, topNode.getChildNodes(), filename, intermedText);
		// This final flush keeps text that follows the last recognized element, which no later
		// element would otherwise flush.
		insertIntermediateText(intermedText, wp);
	}

	/**
	 * This reads all the elements in the page configuration file
	 * and reassembles them in an html document.
	 * @param wp the WebPage
	 * @param nl NodeList of children of one element.
	 * @throws WebXmlException on any error.
	 */
	private static void webPageFillRecursive( WebPage wp, NodeList nl,
		String filename, StringBuilder intermedText )
		throws WebXmlException
	{
		// A null child list means there is nothing to add, and the pending buffer is left
		// untouched.
		if (nl == null)
			return;

		for(int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);

			// Element children are matched by name ignoring case; text children are buffered and
			// all other node kinds are only reported.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				PageElement pe = null;
				Element elem = (Element)node;

				String typ = node.getNodeName();
				// For insert, the element content is read with DomHelper.getFullContent, while
				// include below uses getTextContent.
				if (typ.equalsIgnoreCase("insert"))
				{
					// Pending text is flushed before the new element is added, so text that comes
					// before it in the file stays before it on the page.
					insertIntermediateText(intermedText, wp);
					String s = DomHelper.findAttr(elem, "htmlHeader");
					// When the htmlHeader attribute is absent the flag is false; when present it
					// is converted by TextUtil.str2boolean.
					boolean htmlHeader = s!=null ? TextUtil.str2boolean(s) : false;
					InsertElement ie = new InsertElement(
						DomHelper.getFullContent(node),htmlHeader);
					pe = ie;
					// setExpand is called only when the expand attribute exists, so a missing
					// attribute leaves the element's own default in place.
					s = DomHelper.findAttr(elem, "expand");
					if (s != null)
						ie.setExpand(TextUtil.str2boolean(s));
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("include"))
				{
					insertIntermediateText(intermedText, wp);
					String s = DomHelper.findAttr(elem, "htmlHeader");
					boolean htmlHeader = s!=null ? TextUtil.str2boolean(s) : false;
					IncludeElement ie = new IncludeElement(
						DomHelper.getTextContent(node), htmlHeader);
					pe = ie;
					s = DomHelper.findAttr(elem, "expand");
					if (s != null)
						ie.setExpand(TextUtil.str2boolean(s));
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("title"))
				{
					insertIntermediateText(intermedText, wp);
					// Title, subtitle and background set page fields and add no element, so pe
					// stays null and no parent is set for them below.
					wp.setTitle(DomHelper.getTextContent(node));
				}
				else if (typ.equalsIgnoreCase("subtitle"))
				{
					insertIntermediateText(intermedText, wp);
					wp.setSubtitle(DomHelper.getTextContent(node));
				}
				else if (typ.equalsIgnoreCase("clearcontext"))
				{
					// Like the other elements, clearcontext flushes pending text first, so text
					// that comes before it in the file stays before the ClearCtxElement.
					insertIntermediateText(intermedText, wp);
					pe = new ClearCtxElement();
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("timerange"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2TimeRange(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("selecttime"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2SelectTime(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("setgroup"))
				{
					insertIntermediateText(intermedText, wp);
					// The group name is the trimmed text content, so surrounding whitespace and
					// newlines in the file are dropped.
					pe = new SetGroupElement(DomHelper.getTextContent(node).trim());
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("selectgroup"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2SelectGroup(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("selectsite"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2SelectSite(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("selectts"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2SelectTs(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("googlemap"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2GoogleMap(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("staticmap"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2StaticMap(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("stationinfo"))
				{
					insertIntermediateText(intermedText, wp);
					// The element receives the value twPath holds at this moment; a later
					// setTwPath call does not reach elements already built.
					StationInfoElement sie = new StationInfoElement(twPath);
					String heightStr = DomHelper.findAttr(elem, "height");
					// A height or width that fails to parse after trimming is logged and skipped,
					// leaving the element's own default.
					if (heightStr != null)
						try { sie.setHeight(Integer.parseInt(heightStr.trim())); }
						catch(Exception ex)
						{
							Logger.instance().warning("Bad height attribute value '"
								+ heightStr + "' (ignored)");
						}
					String widthStr = DomHelper.findAttr(elem, "width");
					if (widthStr != null)
						try { sie.setWidth(Integer.parseInt(widthStr.trim())); }
						catch(Exception ex)
						{
							Logger.instance().warning("Bad width attribute value '"
								+ widthStr + "' (ignored)");
						}
					String nameType = DomHelper.findAttr(elem, "nametype");
					if (nameType != null)
						sie.setNametype(nameType.trim());
					// The station info element is added through sie and pe is never assigned here,
					// so the setParent step after the branches is not reached for it.
					wp.addElement(sie);
				}
				else if (typ.equalsIgnoreCase("setproperty"))
				{
					insertIntermediateText(intermedText, wp);
					String name = DomHelper.findAttr(elem, "name");
					String value = DomHelper.findAttr(elem, "value");
					// A setproperty with a missing or empty name or value is dropped without a
					// warning; pending text has already been flushed, and continue moves to the
					// next sibling.
					if (name == null || value == null || name.length() == 0 || value.length() == 0)
						continue;
					pe = new SetPropertyElement(name, value);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("chartref"))
				{
					insertIntermediateText(intermedText, wp);
					ChartRefElement cre = new ChartRefElement(
						DomHelper.getTextContent(node).trim());
					pe = cre;
					String w = DomHelper.findAttr(elem, "width");
					// Blank or missing width and height are ignored; a value such as "12px" fails
					// parseInt and is only logged.
					if (w != null && w.trim().length() > 0)
					{
						try { cre.setWidth(Integer.parseInt(w.trim())); }
						catch(NumberFormatException ex)
						{
							Logger.instance().warning("invalid width '" + w + "'");
						}
					}
					String h = DomHelper.findAttr(elem, "height");
					if (h != null && h.trim().length() > 0)
					{
						try { cre.setHeight(Integer.parseInt(h.trim())); }
						catch(NumberFormatException ex)
						{
							Logger.instance().warning("invalid height '" + h + "'");
						}
					}
					String s = DomHelper.findAttr(elem, "persite");
					// persite and perts can only turn the flags on; an attribute that str2boolean
					// rejects leaves the element's default unchanged.
					if (s != null && TextUtil.str2boolean(s.trim()))
						cre.setPerSite(true);
					s = DomHelper.findAttr(elem, "perts");
					if (s != null && TextUtil.str2boolean(s.trim()))
						cre.setPerTS(true);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("submit"))
				{
					insertIntermediateText(intermedText, wp);
					SubmitElement sube = new SubmitElement();
					pe = sube;
					// The target page is the trimmed text content, while buttonText is passed
					// untrimmed.
					sube.setPage(DomHelper.getTextContent(node).trim());
					String attr = DomHelper.findAttr(elem, "buttonText");
					if (attr != null)
						sube.setButtonText(attr);
					attr = DomHelper.findAttr(elem, "showAsLink");
					if (attr != null)
						sube.setShowAsLink(TextUtil.str2boolean(attr));
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("refinegroup"))
				{
					insertIntermediateText(intermedText, wp);
					pe = node2RefineGroup(node);
					wp.addElement(pe);
				}
				else if (typ.equalsIgnoreCase("background"))
				{
					insertIntermediateText(intermedText, wp);
					wp.setBackground(DomHelper.getTextContent(node));
				}
				else
				{
					// Any other element is written back into the buffer as markup; for example <p
					// class="x">Hi</p> becomes the text <p class="x">Hi</p>. Attribute values are
					// copied between double quotes exactly as DOM returns them.
					Logger.instance().warning("XHTML webpage element '"
						+ node.getNodeName());
					intermedText.append("<" + node.getNodeName());
					NamedNodeMap nnm = node.getAttributes();
					for(int i1=0; nnm != null && i1 < nnm.getLength(); i1++)
					{
						Node att = nnm.item(i1);
						intermedText.append(" " + att.getNodeName() + "=\"" +
							att.getNodeValue() + "\"");
					}
					intermedText.append(">");
					// Children are walked with the same buffer, so a recognized element nested
					// inside HTML splits it: in <div>Hi<title>T</title>there</div>, "<div>Hi" is
					// flushed before the title is set and "there</div>" goes into a later
					// InsertElement.
					webPageFillRecursive(wp, node.getChildNodes(), filename, intermedText);
					intermedText.append("</" + node.getNodeName() + ">");
				}

				// Sets the parent for the elements built through pe; branches that leave pe null
				// skip this step.
				if (pe != null)
					pe.setParent(wp);
			}
			else if (node.getNodeType() == Node.TEXT_NODE)
			{
				// Text nodes are appended raw, including whitespace between elements;
				// insertIntermediateText trims the whole buffer when it flushes.
				intermedText.append(node.getNodeValue());
			}
			else
			{
				// Comments, CDATA sections and the other node kinds are only printed to standard
				// output, and their content does not reach the page.
				System.out.println("Non element node type="
					+ node.getNodeType()
					+ ", hasChildren=" + node.hasChildNodes()
					+ ", nodeName=" + node.getNodeName()
					+ ", nodeValue=" + node.getNodeValue()
					+ ", hasAttributes=" + node.hasAttributes());
				switch(node.getNodeType())
				{
				case Node.ATTRIBUTE_NODE:
					System.out.println("ATTRIBUTE_NODE");
					break;
				case Node.CDATA_SECTION_NODE:
					System.out.println("CDATA_SECTION_NODE");
					break;
				case Node.ENTITY_REFERENCE_NODE:
					System.out.println("ENTITY_REFERENCE_NODE");
					break;
				case Node.ENTITY_NODE:
					System.out.println("ENTITY_NODE");
					break;
				case Node.COMMENT_NODE:
					System.out.println("COMMENT_NODE");
					break;
				case Node.NOTATION_NODE:
					System.out.println("NOTATION_NODE");
					break;

				}
			}
		}
	}

	/**
	Node is a selecttime element. Build the corresponding page element.
	*/
	private static SelectTimeElement node2SelectTime( Node n )
	{
		// Child timerange elements are added in document order, and any calendar child turns the
		// calendar on; other children and non-element nodes are skipped.
		SelectTimeElement ste = new SelectTimeElement();

		NodeList nl = n.getChildNodes();
		if (nl == null)
			return ste;
		for(int idx=0; idx < nl.getLength(); idx++)
		{
			Node curChild = nl.item(idx);
			if (curChild.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String typ = curChild.getNodeName();
			if (typ.equalsIgnoreCase("timerange"))
				ste.addTimeRange(node2TimeRange(curChild));
			else if (typ.equalsIgnoreCase("calendar"))
				ste.setUseCalendar(true);
		}
		return ste;
	}

	private static void insertIntermediateText( StringBuilder intermedText,
		WebPage wp )
	{
		// The buffer is cleared before the empty check, so each call leaves it empty even when it
		// held only whitespace.
		String text = intermedText.toString().trim();
		intermedText.setLength(0);
		if (text.length() == 0)
			return;
		// Flushed text becomes an InsertElement with htmlHeader false and the page as its parent.
		InsertElement ie = new InsertElement(text, false);
		ie.setParent(wp);
		wp.addElement(ie);
	}

	/**
	Node is a timerange element. Build the corresponding page element.
	*/
	private static TimeRangeElement node2TimeRange( Node n )
	{
		// The name attribute goes to the constructor even when it is null; start and end times are
		// set only when their attributes exist, and they are stored as raw strings.
		Element timerange = (Element)n;
		String name = DomHelper.findAttr(timerange, "name");
		TimeRangeElement tre = new TimeRangeElement(name);
		String start = DomHelper.findAttr(timerange, "starttime");
		if (start != null)
			tre.setStartTime(start);
		String end = DomHelper.findAttr(timerange, "endtime");
		if (end != null)
			tre.setEndTime(end);
		return tre;
	}

	/**
	Node is a selectgroup element. Build the corresponding page element.
	*/
	private static SelectGroupElement node2SelectGroup( Node n )
	{
		// The group type, cascadefrom, parentgroup and label attributes are passed untrimmed and
		// only when present.
		SelectGroupElement sge = new SelectGroupElement();
		Element selectGroup = (Element)n;
		String attr = DomHelper.findAttr(selectGroup, "type");
		if (attr != null)
			sge.setGroupType(attr);
		// The element's text, when it is not blank, becomes the default group after trimming; for
		// example "  rivers \n" gives "rivers".
		attr = DomHelper.getTextContent(n);
		if (attr != null && attr.trim().length() > 0)
			sge.setDefaultGroup(attr.trim());
		attr = DomHelper.findAttr(selectGroup, "cascadefrom");
		if (attr != null)
			sge.setCascadeFrom(attr);
		attr = DomHelper.findAttr(selectGroup, "parentgroup");
		if (attr != null)
			sge.setParentGroup(attr);
		attr = DomHelper.findAttr(selectGroup, "label");
		if (attr != null)
			sge.setLabel(attr);
		return sge;
	}


	/**
	Node is a selectsite element. Build the corresponding page element.
	*/
	private static SelectSiteElement node2SelectSite( Node n )
	{
		// Only cascadefrom and parentgroup are read; each is set only when present.
		SelectSiteElement sge = new SelectSiteElement();
		Element selectSite = (Element)n;
		String attr = DomHelper.findAttr(selectSite, "cascadefrom");
		if (attr != null)
			sge.setCascadeFrom(attr);
		attr = DomHelper.findAttr(selectSite, "parentgroup");
		if (attr != null)
			sge.setParentGroup(attr);
		return sge;
	}


	private static SelectTsElement node2SelectTs(Node n)
	{
		// Reads the same two attributes as the site selector, with the same rule that absent
		// attributes are not set.
		SelectTsElement ste = new SelectTsElement();
		Element nd = (Element)n;
		String attr = DomHelper.findAttr(nd, "cascadefrom");
		if (attr != null)
			ste.setCascadeFrom(attr);
		attr = DomHelper.findAttr(nd, "parentgroup");
		if (attr != null)
			ste.setParentGroup(attr);
		return ste;
	}


	/**
	Read a website configuration file and return the WebSite object.
	@param siteFile the file name
	@return the WebSite object.
	@throws WebXmlException on any error.
	*/
	public static WebSite readWebSiteFile( String siteFile )
		throws WebXmlException
	{
		Logger.instance().info("readWebSiteFile '" + siteFile + "'");
		// Only ErrorException is wrapped here, so a WebXmlException from setFromDoc reaches the
		// caller unwrapped.
		try
		{
			Document doc = DomHelper.readFile(module, siteFile);
			WebSite ws = new WebSite();
			setFromDoc(ws, doc, siteFile);
			return ws;
		}
		catch(ErrorException ex)
		{
			throw new WebXmlException(module + ": Error reading '" + siteFile + "': " + ex);
		}
	}

	/**
	Initialize a WebSite object from an XML document.
	*/
	public static void setFromDoc( WebSite site, Document doc, String filename )
		throws WebXmlException
	{
		// The same checks as for pages: the root must be "website" ignoring case and must carry a
		// name, or a WebXmlException is thrown.
		Element topElem = doc.getDocumentElement();
		if (!topElem.getNodeName().equalsIgnoreCase("website"))
		{
			String msg = module + ": Wrong type of XML file"
				+ " -- top element must be 'website'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}

		String name = DomHelper.findAttr(topElem, "name");
		if (name == null)
		{
			String msg = module + ": WebSite element missing"
				+ " requred 'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		site.setName(name);

		NodeList nl = topElem.getChildNodes();
		if (nl == null)
			return;
		for(int idx=0; idx < nl.getLength(); idx++)
		{
			Node nd = nl.item(idx);
			if (nd.getNodeType() == Node.ELEMENT_NODE)
			{
				String typ = nd.getNodeName();
				// The text content is read for every child element, and each recognized name
				// passes it straight to one WebSite setter without trimming.
				String content = DomHelper.getTextContent(nd);
				if (typ.equalsIgnoreCase("css"))
					site.setCss(content);
				else if (typ.equalsIgnoreCase("north"))
					site.setNorthHtmlFile(content);
				else if (typ.equalsIgnoreCase("south"))
					site.setSouthHtmlFile(content);
				else if (typ.equalsIgnoreCase("background"))
					site.setBackground(content);
				else if (typ.equalsIgnoreCase("top"))
					site.setTopPage(content);
				else if (typ.equalsIgnoreCase("tz"))
					site.setTZ(content);
				else if (typ.equalsIgnoreCase("htmlTableStyle"))
					site.setHtmlTableStyle(content);
				else if (typ.equalsIgnoreCase("favicon"))
					site.setIcon(content);
				else if (typ.equalsIgnoreCase("doctype"))
					site.setDoctype(content);
				else if (typ.equalsIgnoreCase("pageFilesDir"))
					site.setPageFilesDir(content);
				else if (typ.equalsIgnoreCase("js"))
					site.setJs(content);
				else if (typ.equalsIgnoreCase("jscalender"))
					site.setJsCalender(content);
				else if (typ.equalsIgnoreCase("imageFilesDir"))
					site.setImageFilesDir(content);
				else
				{
					// Unknown elements are logged and skipped, so a misspelled element name in a
					// site file does not stop the parse.
					String msg = "Unrecognized website element '" + nd.getNodeName()
						+ " in " + filename + " (ignored)";
					Logger.instance().warning(msg);
				}
			}
		}
	}

	/**
	 * Like readWebSiteFile, this wraps only ErrorException; validation failures from setFromDoc
	 * propagate as they are.
	 */
	public static ChartSpec readChartSpec( String chartSpecFile )
		throws WebXmlException
	{
		try
		{
			Document doc = DomHelper.readFile(module, chartSpecFile);
			ChartSpec cs = new ChartSpec();
			setFromDoc(cs, doc, chartSpecFile);
			return cs;
		}
		catch(ErrorException ex)
		{
			throw new WebXmlException(module + ": Error reading '" + chartSpecFile + "': " + ex);
		}
	}

	public static void setFromDoc( ChartSpec cs, Document doc,
		String filename)
		throws WebXmlException
	{
		// The root must be "chart" ignoring case, and both name and type attributes are required
		// before any child is read.
		Element topElem = doc.getDocumentElement();
		if (!topElem.getNodeName().equalsIgnoreCase("chart"))
		{
			String msg = module + ": Wrong type of XML file"
				+ " -- top element must be 'chart'.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}

		String name = DomHelper.findAttr(topElem, "name");
		if (name == null)
		{
			String msg = module + ": WebSite element missing"
				+ " requred 'name' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		cs.setChartName(name);

		String type = DomHelper.findAttr(topElem, "type");
		if (type == null)
		{
			String msg = module + ": WebSite element missing"
				+ " requred 'type' attribute.";
			Logger.instance().warning(msg);
			throw new WebXmlException(msg);
		}
		cs.setChartType(type);

		// The columnizer attribute is stored as given and only when present.
		String columnizer = DomHelper.findAttr(topElem, "columnizer");
		if (columnizer != null)
			cs.setColumnizer(columnizer);

		// Only the first character of sort decides the order: "desc" or "Down" gives descending,
		// while "asc" or any other non-empty value gives ascending; an empty or absent attribute
		// leaves the ChartSpec default.
		String sortOrder = DomHelper.findAttr(topElem, "sort");
		if (sortOrder != null && sortOrder.length() > 0)
			cs.setSortOrder(sortOrder.charAt(0) == 'd'
				|| sortOrder.charAt(0) == 'D' ? ChartSpec.SORT_DESCENDING : ChartSpec.SORT_ASCENDING);

		// Only "yes" or "true", ignoring case, enables multiple; any other value leaves the
		// default.
		String mbuttons = DomHelper.findAttr(topElem, "multiple");
		if (mbuttons != null
		 && (mbuttons.equalsIgnoreCase("yes")
		  || mbuttons.equalsIgnoreCase("true")))
		{
			cs.setMultiple(true);
		}

		NodeList nl = topElem.getChildNodes();
		if (nl == null)
			return;
		for(int idx=0; idx < nl.getLength(); idx++)
		{
			Node nd = nl.item(idx);
			if (nd.getNodeType() == Node.ELEMENT_NODE)
			{
				String typ = nd.getNodeName();
				if (typ.equalsIgnoreCase("title"))
				{
					cs.setTitle(DomHelper.getTextContent(nd));
				}
				else if (typ.equalsIgnoreCase("subtitle"))
				{
					cs.setSubtitle(DomHelper.getTextContent(nd));
				}
				else if (typ.equalsIgnoreCase("timerange"))
				{
					// The time range is built by the same node2TimeRange used for page elements.
					cs.setTimeRange(node2TimeRange(nd));
				}
				else if (typ.equalsIgnoreCase("download-button"))
				{
					// The boolean and text conversion is left to DomHelper, with false passed as
					// the other argument to getBooleanContent.
					cs.setDownloadButton(DomHelper.getBooleanContent(nd, false, module));
				}
				else if (typ.equalsIgnoreCase("download-format"))
				{
					cs.setDownloadFormat(DomHelper.getTextContent(nd));
				}
				else if (typ.equalsIgnoreCase("setgroup"))
				{
					// The group name is the trimmed text content, the same rule used for setgroup
					// in page files.
					cs.setGroup(
						new SetGroupElement(DomHelper.getTextContent(nd).trim()));
				}
				else if (typ.equalsIgnoreCase("refinegroup"))
				{
					cs.refineGroup(node2RefineGroup(nd));
				}
				else if (typ.equalsIgnoreCase("height"))
					cs.setHeight(DomHelper.getIntegerContent(nd, -1, module));
				else if (typ.equalsIgnoreCase("width"))
					cs.setWidth(DomHelper.getIntegerContent(nd, -1, module));
				else if (typ.equalsIgnoreCase("axis"))
				{
					// An axis needs eu, low and high; a missing eu or bound is logged and the axis
					// is skipped, while the chart parse goes on.
					Element elem = (Element)nd;
					String euabbr = DomHelper.findAttr(elem, "eu");
					String posStr = DomHelper.findAttr(elem, "position");
					String lowStr = DomHelper.findAttr(elem, "low");
					String highStr = DomHelper.findAttr(elem, "high");
					if (euabbr == null)
						Logger.instance().warning("Missing 'eu' attribute in axis in " + filename);
					else 
					{
						// A missing or empty position defaults to "U"; only its first character is
						// passed on.
						if (posStr == null || posStr.length() == 0)
							posStr = "U";
						if (lowStr != null && highStr != null)
						{
							double low, high;
							try { 
								low = Double.parseDouble(lowStr); 
								high = Double.parseDouble(highStr); 
							}
							catch(NumberFormatException ex)
							{
								Logger.instance().warning("Bad 'low' or 'high' attribute in axis in " 
									+ filename + ", must be numbers!");
								// A bound that is not a number skips this axis, and the loop moves
								// to the next child.
								continue;
							}
							// The axis gets the unit looked up from the eu abbreviation, so
							// position="left" passes 'l' and low="0" high="10" pass 0.0 and 10.0.
							cs.addAxis(EngineeringUnit.getEngineeringUnit(euabbr),
								posStr.charAt(0), low, high);
						}
						else
							Logger.instance().warning("Missing 'low' or 'high' attribute in axis in " + filename);
					}
				}
				else if (typ.equalsIgnoreCase("chartproperty"))
				{
					// A chartproperty needs a name; its value is passed even when the value
					// attribute is absent.
					Element elem = (Element)nd;
					String name2 = DomHelper.findAttr(elem, "name");
					String value = DomHelper.findAttr(elem, "value");
					if (name2 == null)
						Logger.instance().warning("Missing 'name' attribute in chartproperty in " + filename);
					else
						cs.setProperty(name2, value);
				}
				else
				{
					// Unrecognized chart children are logged with the file name and skipped.
					String msg = "Unrecognized chart element '" + nd.getNodeName()
						+ " in " + filename + " (ignored)";
					Logger.instance().warning(msg);
				}
			}
		}
	}

	private static RefineGroupElement node2RefineGroup(Node nd)
	{
		// The by attribute is applied only when present, while the value is the untrimmed text
		// content and is always set.
		RefineGroupElement ret = new RefineGroupElement();

		String by = DomHelper.findAttr((Element)nd, "by");
		if (by != null)
			ret.setBy(by);
		String value = DomHelper.getTextContent(nd);
		ret.setValue(value);
		return ret;
	}

	private static GoogleMapElement node2GoogleMap( Node n )
	{
		// Numeric attributes are trimmed and parsed; a bad value is logged and its setter skipped,
		// leaving the element's default.
		GoogleMapElement gme = new GoogleMapElement();
		Element googleMap = (Element)n;

		String attr = DomHelper.findAttr(googleMap, "lat");
		if (attr != null)
		{
			try { gme.setLat(Double.parseDouble(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad lat attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(googleMap, "lon");
		if (attr != null)
		{
			try { gme.setLon(Double.parseDouble(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad lon attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(googleMap, "zoom");
		if (attr != null)
		{
			try { gme.setZoom(Integer.parseInt(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad zoom attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(googleMap, "height");
		if (attr != null)
		{
			try { gme.setHeight(Integer.parseInt(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad height attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(googleMap, "width");
		if (attr != null)
		{
			try { gme.setWidth(Integer.parseInt(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad width attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(googleMap, "group");
		if (attr != null)
			gme.setGroup(attr.trim());

		// The string attributes group, key, plotPage, sitepage and siteImagePage are trimmed and
		// set only when present.
		attr = DomHelper.findAttr(googleMap, "key");
		if (attr != null)
			gme.setApiKey(attr.trim());

		attr = DomHelper.findAttr(googleMap, "plotPage");
		if (attr != null)
			gme.setPlotPage(attr.trim());

		attr = DomHelper.findAttr(googleMap, "sitepage");
		if (attr != null)
			gme.setSiteInfoPage(attr.trim());

		// dynamic turns on only for "yes" or "true", ignoring case; nothing here turns it off.
		attr = DomHelper.findAttr(googleMap, "dynamic");
		if (attr != null 
		 && (attr.equalsIgnoreCase("yes") || attr.equalsIgnoreCase("true")))
			gme.setDynamic(true);

		attr = DomHelper.findAttr(googleMap, "siteImagePage");
		if (attr != null)
			gme.setStationImagePage(attr.trim());

		return gme;
	}

	private static StaticMapElement node2StaticMap( Node n )
	{
		Element em = (Element)n;
		String attr = DomHelper.findAttr(em, "projection");
		// Projection codes: MapProjection.LINEAR (the default), MERCATOR or ORTHOGRAPHIC
		int projType = MapProjection.LINEAR;
		// The comparison ignores case. Any other projection name keeps LINEAR.
		if (attr != null)
			if (attr.equalsIgnoreCase("MERCATOR"))
				projType = MapProjection.MERCATOR;
			else if (attr.equalsIgnoreCase("ORTHOGRAPHIC"))
				projType = MapProjection.ORTHOGRAPHIC;
		// The projection chosen above and the current twPath are fixed at construction time.
		StaticMapElement sme = new StaticMapElement(getTwPath(), projType);

		attr = DomHelper.findAttr(em, "height");
		if (attr != null)
		{
			try { sme.setHeight(Integer.parseInt(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad height attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(em, "width");
		if (attr != null)
		{
			try { sme.setWidth(Integer.parseInt(attr.trim())); }
			catch(Exception ex)
			{
				Logger.instance().warning("Bad width attribute value '"
					+ attr + "' (ignored)");
			}
		}
		attr = DomHelper.findAttr(em, "group");
		if (attr != null)
			sme.setGroup(attr.trim());
		attr = DomHelper.findAttr(em, "image");
		if (attr != null)
			sme.setStaticMap(attr.trim());
		attr = DomHelper.findAttr(em, "plotPage");
		if (attr != null)
			sme.setPlotPage(attr.trim());
		attr = DomHelper.findAttr(em, "sitepage");
		if (attr != null)
			sme.setSiteInfoPage(attr.trim());
		// Boolean.parseBoolean returns true only for "true", ignoring case, so "yes" gives false
		// here, unlike the dynamic attribute of the Google map.
		attr = DomHelper.findAttr(em, "bubblepopup");
		if (attr != null)
			sme.setBubblePopUp(Boolean.parseBoolean(attr));
		attr = DomHelper.findAttr(em, "divdata");
		if (attr != null)
			sme.setDivdata(Boolean.parseBoolean(attr));
		// currentvaluediv is passed untrimmed, unlike the other string attributes of this element.
		attr = DomHelper.findAttr(em, "currentvaluediv");
		if (attr != null)
			sme.setCurrentvaluediv((attr));
		attr = DomHelper.findAttr(em, "iconevent");
		if (attr != null)
			sme.setIconEvent(attr.trim());
		attr = DomHelper.findAttr(em, "topleft");
		if (attr != null)
			sme.setTopLeft(attr.trim());
		attr = DomHelper.findAttr(em, "bottomright");
		if (attr != null)
			sme.setBottomRight(attr.trim());
		
		// Only sitegroup children are read; each one needs a non-blank name, which is trimmed.
		NodeList nl = n.getChildNodes();
		if (nl == null)
			return sme;
		for(int idx=0; idx < nl.getLength(); idx++)
		{
			Node nd = nl.item(idx);
			if (nd.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!nd.getNodeName().equalsIgnoreCase("sitegroup"))
				continue;
			String name = DomHelper.findAttr((Element)nd, "name");
			if (name == null || name.trim().length() == 0)
				continue;
			// Each named site group becomes one SiteGroupElement, and it is added to the map even
			// when it has no usable children.
			SiteGroupElement sge = new SiteGroupElement(name.trim());

			NodeList grandchildNodes = nd.getChildNodes();
			for(int gcIdx = 0; gcIdx < grandchildNodes.getLength(); gcIdx++)
			{
				Node grandChild = grandchildNodes.item(gcIdx);
				if (grandChild.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String elementName = grandChild.getNodeName();
				// refinegroup grandchildren refine the group through the shared builder; mapicon
				// grandchildren set icon names and sizes.
				if (elementName.equalsIgnoreCase("refinegroup"))
					sge.refineGroup(node2RefineGroup(grandChild));
				if (elementName.equalsIgnoreCase("mapicon"))
				{
					// em now points at the mapicon element; the static map attributes were all
					// read before this loop, so they are not affected.
					em = (Element)grandChild;
					attr = DomHelper.findAttr(em, "normal");
					if (attr != null)
						sge.setIcon(attr.trim());
					attr = DomHelper.findAttr(em, "warning");
					if (attr != null)
						sge.setWarningIcon(attr.trim());
					attr = DomHelper.findAttr(em, "critical");
					if (attr != null)
						sge.setCriticalIcon(attr.trim());
					attr = DomHelper.findAttr(em, "hotspot");
					if (attr != null)
						sge.setIconHotSpot(attr.trim());
					attr = DomHelper.findAttr(em, "width");
					if (attr != null)
					{
						// An icon size that is not an integer is logged and skipped, leaving the
						// group's default size.
						try
						{ sge.setIconWidth(Integer.parseInt(attr.trim())); }
						catch(NumberFormatException ex)
						{
							Logger.instance().warning(
								"Bad width attribute value '"
								+ attr + "' for icon (ignored)");
						}
					}
					attr = DomHelper.findAttr(em, "height");
					if (attr != null)
					{
						try
						{ sge.setIconHeight(Integer.parseInt(attr.trim())); }
						catch(NumberFormatException ex)
						{
							Logger.instance().warning(
								"Bad height attribute value '"
								+ attr + "' for icon (ignored)");
						}
					}
					attr = DomHelper.findAttr(em, "hotspot");
					if (attr != null)
						sge.setIconHotSpot(attr.trim());
				}
			}
			// The group is added after all its grandchildren are applied, so the map receives the
			// complete group.
			sme.addToSiteGroup(sge);
		}
		return sme;
	}

	/**
	 * Returns the shared path that new station info and static map elements receive.
	 */
	public static String getTwPath()
	{
		return twPath;
	}

	/**
	 * Changes the shared path for elements built after this call; elements built before keep the
	 * value they received.
	 */
	public static void setTwPath(String twPath)
	{
		TempestWebXmlIo.twPath = twPath;
	}
}
