<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Edit database connection</title></head>
<body>
<h1>Edit database connection</h1>
<form method="post" action="<s:url action="editdo"/>">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<%@ include file="form.jsp"%>
<p><input type="submit" value="Save"/> <input type="submit" formaction="<s:url action="test"/>" value="Test connection"/></p>
</form>
<p><a href="<s:url action="list"/>">Back</a></p>
</body>
</html>
