<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Listening sockets</title></head><body>
<h1><s:property value="heading"/></h1>
<%@ include file="nav.jspf" %>
<s:form action="listen_display">
<table>
<tr><td>Socket</td><td><s:textfield name="listenSocketName"/>
 existing: <s:select name="existing" list="socketNamesList" headerKey="" headerValue="--" onchange="this.form.listenSocketName.value=this.value"/></td></tr>
<tr><td>IP address / port</td><td><s:textfield name="ipAddr"/> <s:textfield name="port"/></td></tr>
<tr><td>Authentication</td><td><s:select name="authenticationType" list="authenticationTypeList"/></td></tr>
<tr><td>Protocol</td><td><s:select name="protocol" list="protocolList"/></td></tr>
<tr><td>Operation list</td><td><s:select name="operationId" list="operationNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Priority</td><td><s:textfield name="priority"/></td></tr>
<tr><td>Enabled / one time only</td><td><s:checkbox name="enabled"/> <s:checkbox name="oneTimeOnly"/></td></tr>
<tr><td>Last modified</td><td><s:property value="lastModifiedDate"/></td></tr>
</table>
<s:hidden name="listenSocketId"/>
<s:submit value="Show" action="listen_display"/> <s:submit value="Save" action="listen_saveOrUpdate"/>
<s:submit value="Delete" action="listen_delete"/>
</s:form>
</body></html>
