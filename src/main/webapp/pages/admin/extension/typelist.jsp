<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Extension points by type</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Extension points by type</h1>
<p><a href="list.rv">Back</a></p>
<s:iterator value="pluginMap.keySet()">
<h2><s:property/></h2>
<ul><s:iterator value="pluginMap[top]"><li><a href="edit.rv?data.id=<s:property value="id"/>"><s:property value="name"/></a> <s:property value="clazz"/></li></s:iterator></ul>
</s:iterator>
<h2>Page ${p}</h2>
<%@ include file="table.jsp"%>
<p><a href="typelist.rv?p=${p-1}">previous</a> <a href="typelist.rv?p=${p+1}">next</a></p>
</body>
</html>
