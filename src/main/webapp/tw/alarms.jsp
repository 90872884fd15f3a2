<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelrifen.analysis.alarms.AlarmsAssertionGui, com.pelrifen.analysis.alarms.AlarmAssertion" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Alarms of the session's group since yesterday (AlarmsAssertionGui.currentAlarms).
	AlarmsAssertionGui alarms = new AlarmsAssertionGui();
	if (twDbOk && twGroup != null)
	{
		alarms.init(uc);
		alarms.currentAlarms();
	}
	String[] heads = { "Data id", "Site", "Time series", "Asserted", "Ended", "Severity", "Flags" };
%>
<html>
<head>
<title>TempestWeb: Alarms</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Alarms<%= twGroup == null ? "" : " of " + h(twGroup) %></h1>
<form method="get" action="alarms.jsp">
Group: <input type="text" name="group" value="<%= h(twGroup) %>"/> <input type="submit" value="Open"/>
</form>
<% if (twGroup != null && twDbOk) { %>
<table class="twtable">
<caption>Since yesterday: <%= alarms.getVect().size() %> alarm(s)</caption>
<tr><% for (String hd : heads) { %><th class="twtable"><%= h(hd) %></th><% } %></tr>
<%
	int row = 0;
	for (AlarmAssertion aa : alarms.getVect())
	{
		String color = alarms.getSevColor(aa);
%>
<tr class="<%= row++ % 2 == 0 ? "twtable_odd" : "twtable_even" %>">
<%		for (int col = AlarmsAssertionGui.DATA_ID; col <= AlarmsAssertionGui.FLAGS; col++) { %>
<td<%= color.length() > 0 ? " style=\"background-color:" + color + "\"" : "" %>><%= h(alarms.getValue(aa, col)) %></td>
<%		} %>
</tr>
<%	} %>
</table>
<% } else if (twGroup == null) { %>
<p>Choose a group first.</p>
<% } %>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
