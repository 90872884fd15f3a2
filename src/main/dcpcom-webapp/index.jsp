<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>DCP communications</title></head><body>
<h1>DCP communications</h1>
<%@ include file="nav.jspf" %>
</body></html>
