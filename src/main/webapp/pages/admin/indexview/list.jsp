<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Index browser</title></head>
<body>
<h1>Index browser</h1>
<form method="get" action="<s:url action="list"/>">
<input name="q" size="50" value="<s:property value="q"/>"/> <input type="submit" value="Find"/>
</form>
<p><s:property value="result.docNum"/> documents (<s:property value="result.time"/> ms)</p>
<table border="1">
<tr><th>Title</th><th>Type</th><th>Size</th><th>Id</th><th></th></tr>
<s:iterator value="result.docList" var="d">
<tr class="doc"><td><a href="<s:url action="view"><s:param name="id" value="#d.get('id')"/></s:url>"><s:property value="#d.get('title')"/></a></td>
  <td><s:property value="#d.get('contentType')"/></td><td><s:property value="#d.get('size')"/></td><td><s:property value="#d.get('id')"/></td>
  <td><a href="<s:url action="rm"><s:param name="id" value="#d.get('id')"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="q" value="q"/><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="q" value="q"/><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
</body>
</html>
