<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Client login: the user is checked by TempestTsdb.getGalroRioUser and kept as the session
	// attribute "login", from which the page servlet takes the client's time zone, group and
	// properties. An administrator (galrorio_admin) is kept as "admin" for the client settings.
	String message = null;
	if (request.getParameter("logout") != null)
	{
		session.removeAttribute("login");
		session.removeAttribute("admin");
		session.removeAttribute("group");
		twLogin = null;
		message = "Logged out.";
	}
	else if (twDbOk && request.getParameter("username") != null)
	{
		String user = request.getParameter("username").trim();
		String pw = request.getParameter("password");
		GalroRioUser gru = uc.getTsdb().getGalroRioUser(user, pw);
		if (gru != null)
		{
			twLogin = new GalroRioLogin(gru);
			session.setAttribute("login", twLogin);
			session.removeAttribute("group");
			if (twLogin.getSwClient() != null && twLogin.getSwClient().getTsgroup() != null)
				session.setAttribute("group", twLogin.getSwClient().getTsgroup().getGroupName());
			if (gru.isAdmin())
				session.setAttribute("admin", user);
		}
		else if (uc.getTsdb().isGalroRioAdmininstrator(user, pw))
			session.setAttribute("admin", user);
		else
			message = "Unknown user name or wrong password.";
	}
%>
<html>
<head>
<title>TempestWeb: Login</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Login</h1>
<% if (message != null) { %><p class="twerror"><%= h(message) %></p><% } %>
<%
	if (twLogin != null)
	{
		GalroRioUser gru = twLogin.getUser();
		GalroRioClient client = twLogin.getSwClient();
%>
<p class="twok">Logged in as <%= h(gru.getUserName()) %><%= gru.isAdmin() ? " (administrator)" : "" %>.</p>
<% if (client != null) { %>
<table class="twform">
<tr><td>Organisation</td><td><%= h(client.getOrganization_name()) %></td></tr>
<tr><td>Address</td><td><%= h(client.getOrganization_addr()) %></td></tr>
<tr><td>Telephone</td><td><%= h(client.getOrganization_telnum()) %></td></tr>
<tr><td>Time zone</td><td><%= h(client.getTimezone()) %></td></tr>
<tr><td>Group</td><td><%= client.getTsgroup() == null ? "" : h(client.getTsgroup().getGroupName()) %></td></tr>
<tr><td>Free sites</td><td><%= client.getFreeSitesGroup() == null ? "" : h(client.getFreeSitesGroup().getGroupName()) %></td></tr>
<tr><td>Paid sites</td><td><%= client.getPaidSitesGroup() == null ? "" : h(client.getPaidSitesGroup().getGroupName()) %></td></tr>
<%
		for (java.util.Enumeration<?> en = client.getPropertyNames(); en.hasMoreElements(); )
		{
			String pn = (String)en.nextElement();
%>
<tr><td><%= h(pn) %></td><td><%= h(client.getProperty(pn)) %></td></tr>
<%		} %>
</table>
<% } %>
<p><a href="index.page">Go to the data pages</a></p>
<%
	}
	else if (session.getAttribute("admin") != null)
	{
%>
<p class="twok">Logged in as administrator <%= h(session.getAttribute("admin")) %>.</p>
<p><a href="clientInfo.jsp">Client settings</a></p>
<%	} %>
<form method="post" action="login.jsp">
<table class="twform">
<tr><td>User name</td><td><input type="text" name="username"/></td></tr>
<tr><td>Password</td><td><input type="password" name="password"/></td></tr>
<tr><td></td><td><input type="submit" value="Log in"/></td></tr>
</table>
</form>
<form method="post" action="login.jsp"><input type="hidden" name="logout" value="1"/><input type="submit" value="Log out"/></form>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
