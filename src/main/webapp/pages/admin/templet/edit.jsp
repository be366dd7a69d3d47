<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Edit result template</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit result template</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<input type="hidden" name="data.code" value="<s:property value="data.code"/>"/>
Name <input name="data.name" value="<s:property value="data.name"/>"/>
<input type="submit" value="Save name"/> <a href="list.rv">Back</a> | <a href="code.rv?data.id=<s:property value="data.id"/>">Code</a>
</form>
<form action="savetext.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<p>Template (FreeMarker)<br/><textarea name="templettext" rows="20" cols="100"><s:property value="data.templettext"/></textarea></p>
<input type="submit" value="Save template"/>
</form>
</body>
</html>
