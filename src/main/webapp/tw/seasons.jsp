<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Seasons of the session's group (SeasonsList): ten slots of name, start and end. A blanked
	// name deletes that season unless limits use it; the checks' message is shown.
	String[] fields = { "season", "startDate", "endDate" };
	SeasonsList seasons = new SeasonsList();
	String message = null;
	boolean saved = false;
	if (twDbOk && twGroup != null)
	{
		seasons.init(uc);
		seasons.getSeasons();
		if (request.getParameter("save") != null)
		{
			for (int i = 1; i <= 10; i++)
				for (String f : fields)
				{
					String v = request.getParameter(f + i);
					SeasonsList.class.getField(f + i).set(seasons, v == null ? "" : v);
				}
			saved = seasons.save();
			message = saved ? "Saved." : seasons.getMessage().toString();
			if (saved)
				seasons.getSeasons();
		}
	}
%>
<html>
<head>
<title>TempestWeb: Seasons</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Seasons<%= twGroup == null ? "" : " of " + h(twGroup) %></h1>
<form method="get" action="seasons.jsp">
Group: <input type="text" name="group" value="<%= h(twGroup) %>"/> <input type="submit" value="Open"/>
</form>
<% if (message != null) { %><p class="<%= saved ? "twok" : "twerror" %>"><%= h(message) %></p><% } %>
<% if (twGroup != null && twDbOk) { %>
<p class="twnote">Start and end are written as "MMM dd HH:mm:ss", for example "Nov 01 00:00:00". Blank a name to delete its season.</p>
<form method="post" action="seasons.jsp">
<table class="twform">
<tr><th></th><th>Name</th><th>Start</th><th>End</th></tr>
<%	for (int i = 1; i <= 10; i++) { %>
<tr><td><%= i %></td>
<%		for (String f : fields) { %>
<td><input type="text" name="<%= f + i %>" value="<%= h(SeasonsList.class.getField(f + i).get(seasons)) %>"/></td>
<%		} %>
</tr>
<%	} %>
</table>
<input type="submit" name="save" value="Save"/>
</form>
<% } else if (twGroup == null) { %>
<p>Choose a group first.</p>
<% } %>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
