<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Schedule entries</title></head><body>
<h1><s:property value="heading"/></h1>
<%@ include file="nav.jspf" %>
<s:form action="schedule_display">
<table>
<tr><td>Entry</td><td><s:textfield name="scheduleEntryName"/>
 existing: <s:select name="existing" list="seNamesList" headerKey="" headerValue="--" onchange="this.form.scheduleEntryName.value=this.value"/></td></tr>
<tr><td>First run (dd-MMM-yyyy HH:mm)</td><td><s:textfield name="strFirstRun"/></td></tr>
<tr><td>Interval</td><td><s:textfield name="interval"/></td></tr>
<tr><td>Platform list</td><td><s:select name="platformListId" list="platformNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Operation list</td><td><s:select name="operationId" list="operationNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Priority</td><td><s:textfield name="priority"/></td></tr>
<tr><td>Enabled / one time only</td><td><s:checkbox name="enabled"/> <s:checkbox name="oneTimeOnly"/></td></tr>
<tr><td>Last modified</td><td><s:property value="lastModifiedDate"/></td></tr>
</table>
<p><s:property value="propLabel"/></p>
<table>
<s:iterator value="schedularPropMap.keySet()" var="k">
<tr><td><s:textfield name="schedularPropMap['%{#k}'].propName" value="%{schedularPropMap[#k].propName}"/></td>
<td><s:textfield name="schedularPropMap['%{#k}'].propValue" value="%{schedularPropMap[#k].propValue}"/></td></tr>
</s:iterator>
<s:iterator begin="1" end="2" var="n">
<tr><td><s:textfield name="schedularPropMap['new%{#n}'].propName" value=""/></td>
<td><s:textfield name="schedularPropMap['new%{#n}'].propValue" value=""/></td></tr>
</s:iterator>
</table>
<s:hidden name="scheduleEntryId"/>
<s:submit value="Show" action="schedule_display"/> <s:submit value="Save" action="schedule_saveOrUpdate"/>
<s:submit value="Delete" action="schedule_delete"/>
</s:form>
</body></html>
