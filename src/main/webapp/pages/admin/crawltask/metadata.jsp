<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Fields of a plugin task</title></head>
<body>
<h1>Fields of <s:property value="data.taskname"/></h1>
<p>MIME type: <s:property value="mime.name"/></p>
<table border="1">
<tr><th>Field</th><th>Type</th><th>Sample value</th></tr>
<s:iterator value="metadataList" var="m">
<tr><td class="field"><s:property value="#m.name"/></td><td><s:property value="#m.type"/></td><td><s:property value="#m.value"/></td></tr>
</s:iterator>
</table>
<p><a href="<s:url action="list"><s:param name="plugin.id" value="plugin.id"/></s:url>">Back</a></p>
</body>
</html>
