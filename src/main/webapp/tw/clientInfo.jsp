<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Client settings (GalroRioClientInfo) for clientInfo.jsp?clientid=N, by default the logged-in
	// user's client. Only for an administrator (login.jsp).
	boolean allowed = session.getAttribute("admin") != null;
	GalroRioClientInfo info = new GalroRioClientInfo();
	String clientId = request.getParameter("clientid");
	if (clientId == null && twLogin != null && twLogin.getSwClient() != null)
		clientId = String.valueOf(twLogin.getSwClient().getClient_id());
	if (clientId == null)
		clientId = "0";
	String message = null;
	if (allowed && twDbOk)
	{
		info.init(uc, clientId);
		if (request.getParameter("save") != null)
		{
			String[] fields = { "orgName", "orgAdd1", "orgAdd2", "tsGroup", "timezone", "presGrp",
				"adminUser", "adminPass", "adminEmail", "adminTelNum", "stdUser", "stdPass", "stdEmail", "stdTelNum" };
			for (String f : fields)
			{
				String v = request.getParameter(f);
				GalroRioClientInfo.class.getMethod("set" + Character.toUpperCase(f.charAt(0)) + f.substring(1),
					String.class).invoke(info, v == null ? "" : v.trim());
			}
			info.setActive(request.getParameter("active") != null);
			message = info.save() ? "Saved." : "Not saved.";
		}
	}
	GalroRioClient client = info.getClient();
%>
<html>
<head>
<title>TempestWeb: Client settings</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Client settings</h1>
<% if (!allowed) { %>
<p class="twerror">Log in as an administrator first: <a href="login.jsp">login</a>.</p>
<% } else { %>
<% if (message != null) { %><p class="twok"><%= h(message) %></p><% } %>
<form method="get" action="clientInfo.jsp">
Client id: <input type="text" name="clientid" value="<%= h(clientId) %>" size="6"/> <input type="submit" value="Open"/>
</form>
<% if (client != null) { %>
<h3>Stored client</h3>
<table class="twform">
<tr><td>Organisation</td><td><%= h(client.getOrganization_name()) %></td></tr>
<tr><td>Address</td><td><%= h(client.getOrganization_addr()) %></td></tr>
<tr><td>Telephone</td><td><%= h(client.getOrganization_telnum()) %></td></tr>
<tr><td>Time zone</td><td><%= h(client.getTimezone()) %></td></tr>
<tr><td>Presentation group</td><td><%= h(client.getPrsenattionGroupName()) %></td></tr>
<tr><td>Group</td><td><%= client.getTsgroup() == null ? "" : h(client.getTsgroup().getGroupName()) %></td></tr>
<tr><td>Active</td><td><%= client.isActive() ? "yes" : "no" %></td></tr>
</table>
<% } else { %>
<p>No client with id <%= h(clientId) %>: the form below describes a new one.</p>
<% } %>
<h3>Edit</h3>
<form method="post" action="clientInfo.jsp">
<input type="hidden" name="clientid" value="<%= h(clientId) %>"/>
<table class="twform">
<tr><td>Organisation</td><td><input type="text" name="orgName" value="<%= h(info.getOrgName()) %>"/></td></tr>
<tr><td>Address line 1</td><td><input type="text" name="orgAdd1" value="<%= h(info.getOrgAdd1()) %>"/></td></tr>
<tr><td>Address line 2</td><td><input type="text" name="orgAdd2" value="<%= h(info.getOrgAdd2()) %>"/></td></tr>
<tr><td>Group</td><td><select name="tsGroup">
<%	for (decodes.tsdb.TsGroup g : info.getGroupList()) { %>
<option value="<%= h(g.getGroupName()) %>"<%= g.getGroupName().equals(info.getTsGroup()) ? " selected" : "" %>><%= h(g.getGroupName()) %></option>
<%	} %>
</select></td></tr>
<tr><td>Time zone</td><td><select name="timezone">
<%	for (String tzId : info.getTimezoneList()) { %>
<option<%= tzId.equals(info.getTimezone()) ? " selected" : "" %>><%= h(tzId) %></option>
<%	} %>
</select></td></tr>
<tr><td>Presentation group</td><td><select name="presGrp">
<%	for (String pg : info.getPresGrpList()) { %>
<option<%= pg.equals(info.getPresGrp()) ? " selected" : "" %>><%= h(pg) %></option>
<%	} %>
</select></td></tr>
<tr><td>Active</td><td><input type="checkbox" name="active"<%= info.isActive() ? " checked" : "" %>/></td></tr>
<tr><td>Administrator user</td><td><input type="text" name="adminUser" value="<%= h(info.getAdminUser()) %>"/></td></tr>
<tr><td>Administrator password</td><td><input type="password" name="adminPass" value=""/></td></tr>
<tr><td>Administrator e-mail</td><td><input type="text" name="adminEmail" value="<%= h(info.getAdminEmail()) %>"/></td></tr>
<tr><td>Administrator telephone</td><td><input type="text" name="adminTelNum" value="<%= h(info.getAdminTelNum()) %>"/></td></tr>
<tr><td>User</td><td><input type="text" name="stdUser" value="<%= h(info.getStdUser()) %>"/></td></tr>
<tr><td>User password</td><td><input type="password" name="stdPass" value=""/></td></tr>
<tr><td>User e-mail</td><td><input type="text" name="stdEmail" value="<%= h(info.getStdEmail()) %>"/></td></tr>
<tr><td>User telephone</td><td><input type="text" name="stdTelNum" value="<%= h(info.getStdTelNum()) %>"/></td></tr>
<tr><td></td><td><input type="submit" name="save" value="Save"/></td></tr>
</table>
</form>
<h3>Client properties the pages read</h3>
<ul>
<%	for (String p : info.listValidProperties()) { %><li><%= h(p) %></li><% } %>
</ul>
<% } %>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
