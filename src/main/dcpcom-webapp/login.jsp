<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Login</title></head><body>
<h1>LRGS login</h1>
<s:actionerror/>
<s:form action="login">
User <s:textfield name="username"/> Password <s:password name="password"/> <s:submit value="Login"/>
</s:form>
</body></html>
