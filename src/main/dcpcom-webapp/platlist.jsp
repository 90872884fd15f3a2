<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Platform lists</title></head><body>
<h1>Platform lists</h1>
<%@ include file="nav.jspf" %>
<s:form action="platlist_display">
List <s:textfield name="platformListName"/>
 existing: <s:select name="existing" list="platListNamesList" headerKey="" headerValue="--" onchange="this.form.platformListName.value=this.value"/>
<p>Platforms:<br/><s:checkboxlist name="selectedPlatforms" list="platformNamesList"/></p>
<p>Last modified: <s:property value="lastModifiedDate"/></p>
<s:hidden name="platformListId"/>
<s:submit value="Show" action="platlist_display"/> <s:submit value="Save" action="platlist_saveOrUpdate"/>
<s:submit value="Delete" action="platlist_delete"/>
</s:form>
</body></html>
