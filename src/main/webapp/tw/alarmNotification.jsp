<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="/WEB-INF/jspf/tw-context.jspf" %>
<%
	// Who is told of the alarms of the session's group (AlarmActionNotification): an e-mail
	// address, an SMS number and provider, and a voice-call number for each level. An emptied
	// field deletes its action; "Clear all" deletes every action of the group.
	String[] levels = { "cri", "war", "dia", "to" };
	String[] levelNames = { "Critical", "Warning", "Diagnostic", "Timeout" };
	String[] kinds = { "EmailAdd", "SmsNo", "SmsProvider", "VoiceCallNo" };
	AlarmActionNotification notif = new AlarmActionNotification();
	String message = null;
	if (twDbOk && twGroup != null)
	{
		notif.init(uc);
		notif.getAlarms();
		String action = request.getParameter("action");
		if ("save".equals(action))
		{
			for (String lv : levels)
				for (String k : kinds)
				{
					String v = request.getParameter(lv + k);
					AlarmActionNotification.class.getMethod("set" + Character.toUpperCase(lv.charAt(0))
						+ lv.substring(1) + k, String.class).invoke(notif, v == null ? "" : v.trim());
				}
			notif.saveActionAlarms();
			notif.getAlarms();
			message = "Saved.";
		}
		else if ("clear".equals(action))
		{
			notif.clearAll();
			notif.getAlarms();
			message = "All actions of the group deleted.";
		}
	}
%>
<html>
<head>
<title>TempestWeb: Alarm notification</title>
<%@ include file="/WEB-INF/jspf/tw-north.jspf" %>
<h1>Alarm notification<%= twGroup == null ? "" : " for " + h(twGroup) %></h1>
<form method="get" action="alarmNotification.jsp">
Group: <input type="text" name="group" value="<%= h(twGroup) %>"/> <input type="submit" value="Open"/>
</form>
<% if (message != null) { %><p class="twok"><%= h(message) %></p><% } %>
<% if (twGroup != null && twDbOk) { %>
<form method="post" action="alarmNotification.jsp">
<table class="twform">
<tr><th></th><th>E-mail address</th><th>SMS number</th><th>SMS provider</th><th>Voice-call number</th></tr>
<%
	for (int i = 0; i < levels.length; i++)
	{
		String lv = levels[i];
		String prefix = "get" + Character.toUpperCase(lv.charAt(0)) + lv.substring(1);
		String email = (String)AlarmActionNotification.class.getMethod(prefix + "EmailAdd").invoke(notif);
		String sms = (String)AlarmActionNotification.class.getMethod(prefix + "SmsNo").invoke(notif);
		String provider = (String)AlarmActionNotification.class.getMethod(prefix + "SmsProvider").invoke(notif);
		String voice = (String)AlarmActionNotification.class.getMethod(prefix + "VoiceCallNo").invoke(notif);
%>
<tr><td><%= levelNames[i] %></td>
<td><input type="text" name="<%= lv %>EmailAdd" value="<%= h(email) %>"/></td>
<td><input type="text" name="<%= lv %>SmsNo" value="<%= h(sms) %>"/></td>
<td><select name="<%= lv %>SmsProvider"><option value=""></option>
<%		for (java.util.Map.Entry<String, String> pe : notif.getProviderHash().entrySet()) { %>
<option value="<%= h(pe.getKey()) %>"<%= pe.getKey().equals(provider) ? " selected" : "" %>><%= h(pe.getValue() == null || pe.getValue().length() == 0 ? pe.getKey() : pe.getValue()) %></option>
<%		} %>
</select></td>
<td><input type="text" name="<%= lv %>VoiceCallNo" value="<%= h(voice) %>"/></td></tr>
<%	} %>
</table>
<button type="submit" name="action" value="save">Save</button>
<button type="submit" name="action" value="clear">Clear all</button>
</form>
<% } else if (twGroup == null) { %>
<p>Choose a group first.</p>
<% } %>
</div>
<%@ include file="/tw/south.html" %>
</body>
</html>
<%@ include file="/WEB-INF/jspf/tw-end.jspf" %>
