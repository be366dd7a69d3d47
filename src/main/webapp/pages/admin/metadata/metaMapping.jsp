<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Edit metadata mapping</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit metadata mapping</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<input type="hidden" name="data.mimeid" value="<s:property value="data.mimeid"/>"/>
<%@ include file="form.jsp"%>
<input type="submit" value="Save"/> <a href="list.rv?data.mimeid=<s:property value="data.mimeid"/>">Back</a>
</form>
</body>
</html>
