<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Search: <s:property value="q"/></title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<%@ include file="/pages/rivu/results.jspf"%>
</body>
</html>
