<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Parameters</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Parameters of <s:property value="data.name"/></h1>
<p><s:property value="data.extensiontype"/>: <s:property value="data.clazz"/></p>
<pre><s:property value="data.parameters"/></pre>
<p><a href="edit.rv?data.id=<s:property value="data.id"/>">Edit</a> | <a href="list.rv">Back</a></p>
</body>
</html>
