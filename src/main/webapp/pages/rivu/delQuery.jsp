<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Deleted</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<p id="deleted">Documents matching <b><s:property value="q"/></b><s:if test="f != null && f.length() > 0"> and <b><s:property value="f"/></b></s:if> were deleted from the index.</p>
<p><a href="<s:url action="index"/>">Search</a></p>
</body>
</html>
