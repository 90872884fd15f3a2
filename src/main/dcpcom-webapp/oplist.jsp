<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Operation lists</title></head><body>
<h1>Operation lists</h1>
<%@ include file="nav.jspf" %>
<s:form action="oplist_display">
List <s:textfield name="operationListName"/>
 existing: <s:select name="existing" list="operationNamesList" headerKey="" headerValue="--" onchange="this.form.operationListName.value=this.value"/>
<p>Operations (type, then name=value;...):</p>
<table>
<s:iterator value="operationPropMap.keySet()" var="k">
<tr><td><s:textfield name="operationPropMap['%{#k}'].propName" value="%{operationPropMap[#k].propName}"/></td>
<td><s:textfield name="operationPropMap['%{#k}'].propValue" value="%{operationPropMap[#k].propValue}" size="60"/></td></tr>
</s:iterator>
</table>
<p>New operation: <s:select name="opType" list="opTypeList" headerKey="0" headerValue="--"/>
<s:submit value="Properties of type" action="oplist_selectOperation"/></p>
<pre><s:property value="helpMsg"/></pre>
<table>
<s:iterator value="opTypePropMap.keySet()" var="k">
<tr><td><s:textfield name="opTypePropMap['%{#k}'].propName" value="%{opTypePropMap[#k].propName}"/></td>
<td><s:textfield name="opTypePropMap['%{#k}'].propValue" value="%{opTypePropMap[#k].propValue}"/></td></tr>
</s:iterator>
</table>
<p>Last modified: <s:property value="lastModifiedDate"/></p>
<s:hidden name="operationListId"/>
<s:submit value="Add operation" action="oplist_addOperation"/>
<s:submit value="Show" action="oplist_display"/> <s:submit value="Save" action="oplist_saveOrUpdate"/>
<s:submit value="Delete" action="oplist_delete"/>
</s:form>
</body></html>
