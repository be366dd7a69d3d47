<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Edit recommendation</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit recommendation</h1>
<form action="<s:url action="editdo"/>" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<%@ include file="/pages/admin/recom/form.jspf"%>
<p><input type="submit" value="Save"/></p>
</form>
</body>
</html>
