<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>History cleared</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>History cleared</h1>
<p><a href="list.rv">Back</a> | <a href="<s:url value="/admin/datatype/list.rv"/>">Data types</a> | <a href="<s:url value="/admin/indexfield/list.rv"/>">Index fields</a></p>
</body>
</html>
