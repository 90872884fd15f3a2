<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Platforms</title></head><body>
<h1>Platforms</h1>
<%@ include file="nav.jspf" %>
<s:form action="platform_display">
<table>
<tr><td>Platform</td><td><s:textfield name="platformRefName"/>
 existing: <s:select name="existing" list="platformNamesList" headerKey="" headerValue="--" onchange="this.form.platformRefName.value=this.value"/></td></tr>
<tr><td>Medium id / type</td><td><s:textfield name="mediumId"/> <s:select name="mediumType" list="mediumTypeList" headerKey="" headerValue="--"/></td></tr>
<tr><td>Device</td><td><s:select name="deviceConfigId" list="deviceNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Operation list</td><td><s:select name="operationId" list="operationNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Protocol</td><td><s:select name="protocol" list="protocolList"/></td></tr>
<tr><td>Authentication</td><td><s:select name="authenticationTypeStr" list="authenticationTypeList"/></td></tr>
<tr><td>Login / password to DCP</td><td><s:textfield name="loginName2Dcp"/> <s:textfield name="password2Dcp"/></td></tr>
<tr><td>Password from DCP</td><td><s:textfield name="passwordFromDcp"/></td></tr>
<tr><td>Priority / time zone</td><td><s:textfield name="priority"/> <s:select name="timeZone" list="timezoneList"/></td></tr>
<tr><td>Enabled / one time only</td><td><s:checkbox name="enabled"/> <s:checkbox name="oneTimeOnly"/></td></tr>
<tr><td>Description</td><td><s:textfield name="description"/></td></tr>
<tr><td>Last modified</td><td><s:property value="lastModifiedDate"/></td></tr>
</table>
<table><tr><th><s:text name="Table.name"/></th><th><s:text name="Table.value"/></th></tr>
<s:iterator value="platformPropMap.keySet()" var="k">
<tr><td><s:textfield name="platformPropMap['%{#k}'].propName" value="%{platformPropMap[#k].propName}"/></td>
<td><s:textfield name="platformPropMap['%{#k}'].propValue" value="%{platformPropMap[#k].propValue}"/></td></tr>
</s:iterator>
<s:iterator begin="1" end="3" var="n">
<tr><td><s:textfield name="platformPropMap['new%{#n}'].propName" value=""/></td>
<td><s:textfield name="platformPropMap['new%{#n}'].propValue" value=""/></td></tr>
</s:iterator>
</table>
<s:hidden name="platformRefId"/>
<s:submit value="Show" action="platform_display"/> <s:submit value="Save" action="platform_saveOrUpdate"/>
<s:submit value="Delete" action="platform_delete"/>
</s:form>
</body></html>
