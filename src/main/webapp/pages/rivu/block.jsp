<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Result template</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<s:if test="templet == null"><p id="none">No such result template.</p></s:if>
<s:else><h1><s:property value="templet.name"/> (<s:property value="templet.code"/>)</h1>
<div id="templet"><s:property value="templet.templettext" escapeHtml="false"/></div></s:else>
</body>
</html>
