<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Devices</title></head><body>
<h1>Device configurations</h1>
<%@ include file="nav.jspf" %>
<s:form action="device_display">
<table>
<tr><td>Device</td><td><s:textfield name="deviceName"/>
 existing: <s:select name="existing" list="deviceNamesList" headerKey="" headerValue="--" onchange="this.form.deviceName.value=this.value"/></td></tr>
<tr><td>Type</td><td><s:select name="deviceType" list="deviceTypeList" headerKey="0" headerValue="--"/>
 <s:submit value="Properties of type" action="device_selectDeviceType"/></td></tr>
<tr><td>Connector</td><td><s:select name="connectType" list="deviceConnectorList"/></td></tr>
<tr><td>Exclusive</td><td><s:checkbox name="exclusive"/></td></tr>
<tr><td>Last modified</td><td><s:property value="lastModifiedDate"/></td></tr>
</table>
<pre><s:property value="helpMsg"/></pre>
<table><tr><th><s:text name="Table.name"/></th><th><s:text name="Table.value"/></th></tr>
<s:iterator value="devicepropMap.keySet()" var="k">
<tr><td><s:textfield name="devicepropMap['%{#k}'].propName" value="%{devicepropMap[#k].propName}"/></td>
<td><s:textfield name="devicepropMap['%{#k}'].propValue" value="%{devicepropMap[#k].propValue}"/></td></tr>
</s:iterator>
<s:iterator begin="1" end="3" var="n">
<tr><td><s:textfield name="devicepropMap['new%{#n}'].propName" value=""/></td>
<td><s:textfield name="devicepropMap['new%{#n}'].propValue" value=""/></td></tr>
</s:iterator>
</table>
<s:hidden name="deviceCfgId"/>
<s:submit value="Show" action="device_display"/> <s:submit value="Save" action="device_saveOrUpdate"/>
<s:submit value="Delete" action="device_delete"/>
</s:form>
</body></html>
