<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title><s:property value="title"/></title></head><body>
<h1><s:property value="heading"/></h1>
<%@ include file="nav.jspf" %>
<p>Priorities: <s:iterator value="priorityList"><s:property/> </s:iterator></p>
</body></html>
