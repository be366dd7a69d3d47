<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Template code</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Code of the template <s:property value="data.name"/></h1>
<s:if test="actionName == 'saveCode'"><p id="saved">Saved.</p></s:if>
<form action="saveCode.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<textarea name="codedata.code" rows="20" cols="100"><s:property value="data.code"/></textarea><br/>
<input type="submit" value="Save code"/> <a href="list.rv">Back</a>
</form>
</body>
</html>
