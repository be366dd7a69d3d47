<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Edit extension point</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit extension point</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<%@ include file="form.jsp"%>
<input type="submit" value="Save"/> <a href="list.rv">Back</a>
</form>
</body>
</html>
