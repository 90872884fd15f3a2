<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>XTerm users</title></head><body>
<h1><s:property value="heading"/></h1>
<%@ include file="nav.jspf" %>
<s:form action="xterm_display">
<table>
<tr><td>User</td><td><s:textfield name="username"/>
 existing: <s:select name="existing" list="userNamesList" headerKey="" headerValue="--" onchange="this.form.username.value=this.value"/></td></tr>
<tr><td>Password</td><td><s:textfield name="password"/></td></tr>
<tr><td>Platform list</td><td><s:select name="platformListId" list="platformNamesList" headerKey="0" headerValue="--"/></td></tr>
<tr><td>Last modified</td><td><s:property value="lastModifiedDate"/></td></tr>
</table>
<s:hidden name="userId"/>
<s:submit value="Show" action="xterm_display"/> <s:submit value="Save" action="xterm_saveOrUpdate"/>
<s:submit value="Delete" action="xterm_delete"/>
</s:form>
</body></html>
