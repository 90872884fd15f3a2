<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelrifen.analysis.web.image.ImageRenderer, com.pelrifen.analysis.web.image.ImageTreeNode" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Station image browser (ImageRenderer) over the tree in the website's imageFilesDir:
	// <station>/yyyy/MM/dd/HH/<station>-yyyyMMddHHmmss.jpg. images.jsp?station=S opens the image
	// nearest to now; jump=+ / - steps one image, +h/-h, +d/-d, +m/-m, +y/-y one hour, day, month, year.
	WebSite site = WebSite.getInstance();
	String imageDir = site.getImageFilesDir();
	if (imageDir != null && !new File(imageDir).isAbsolute())
	{
		// A relative imageFilesDir is a folder of tw/, so that the images are served.
		imageDir = new File(twPath, imageDir).getPath();
		site.setImageFilesDir(imageDir);
	}
	ImageRenderer renderer = (ImageRenderer)session.getAttribute("imageRenderer");
	if (renderer == null)
	{
		renderer = new ImageRenderer();
		session.setAttribute("imageRenderer", renderer);
	}
	String station = request.getParameter("station");
	String jump = request.getParameter("jump");
	if (imageDir != null && (station != null && station.trim().length() > 0 || jump != null))
		renderer.initialize(station != null && station.trim().length() > 0 ? station.trim() : null, jump);
	ImageTreeNode current = renderer.getCurrent();
	String[] stations = imageDir == null ? null : new File(imageDir).list();
	if (stations != null)
		java.util.Arrays.sort(stations);
	String[] jumps = { "-y", "-m", "-d", "-h", "-", "+", "+h", "+d", "+m", "+y" };
%>
<html>
<head>
<title>TempestWeb: Station images</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Station images</h1>
<% if (request.getParameter("description") != null) { %><h2><%= h(request.getParameter("description")) %></h2><% } %>
<form method="get" action="images.jsp">
Station: <select name="station">
<%	for (int i = 0; stations != null && i < stations.length; i++) { %>
<option<%= current != null && stations[i].equals(current.getStationName()) ? " selected" : "" %>><%= h(stations[i]) %></option>
<%	} %>
</select>
<input type="submit" value="Latest image"/>
</form>
<% if (current != null) { %>
<p><b><%= h(current.getStationName()) %></b> <%= h(current.getImageTime()) %></p>
<p><img src="<%= h(current.getRelPath()) %>" alt="<%= h(current.getStationName()) %>"/></p>
<form method="get" action="images.jsp">
<%	for (String j : jumps) { %><button type="submit" name="jump" value="<%= j %>"><%= j %></button> <% } %>
</form>
<% } else { %>
<p>No image<%= station == null ? ": choose a station." : " for " + h(station) + "." %></p>
<% } %>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
