<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Recommendations</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Recommendations</h1>
<table border="1"><tr><th>Keywords</th><th>Title</th><th>Link</th><th>Category</th><th></th></tr>
<s:iterator value="result.docList" var="d"><tr><td><s:property value="#d.get('keyword')"/></td><td><s:property value="#d.get('title')"/></td>
  <td><s:property value="#d.get('url')"/></td><td><s:property value="#d.get('category')"/></td>
  <td><a href="<s:url action="edit"><s:param name="data.id" value="#d.get('id')"/></s:url>">edit</a>
    <a href="<s:url action="rm"><s:param name="data.id" value="#d.get('id')"/></s:url>">delete</a></td></tr></s:iterator>
</table>
<p><s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="p - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="p + 1"/></s:url>">next</a></p>
<h2>Add</h2>
<form action="<s:url action="add"/>" method="post">
<%@ include file="/pages/admin/recom/form.jspf"%>
<p><input type="submit" value="Add"/></p>
</form>
</body>
</html>
