<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Indexed document</title></head>
<body>
<h1>Indexed document</h1>
<s:if test="document == null"><p>No such document.</p></s:if>
<table border="1">
<s:iterator value="document.document.getFieldNames()" var="n">
<tr><th><s:property value="#n"/></th><td><s:property value="document.get(#n)"/></td></tr>
</s:iterator>
</table>
<p><s:if test="document != null"><a href="<s:url action="rm"><s:param name="id" value="document.get('id')"/></s:url>">delete</a> |</s:if>
  <a href="<s:url action="list"/>">Back</a></p>
</body>
</html>
