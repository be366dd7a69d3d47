<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Search: <s:property value="q"/></title></head>
<body>
<p><a href="<s:url value="/rivu/index.rv"/>">Search</a> | <a href="<s:url value="/logout.rv"/>">Sign out</a></p>
<%@ include file="/pages/rivu/results.jspf"%>
</body>
</html>
