<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Network shares</title></head>
<body>
<h1>Network share tasks</h1>
<table border="1">
<tr><th>Name</th><th>Shared folder</th><th>Account</th><th>Plan</th><th>Status</th><th>Last run</th><th></th></tr>
<s:iterator value="dataList" var="t">
<tr><td><s:property value="#t.taskname"/></td><td><s:property value="#t.filepath"/></td><td><s:property value="#t.account"/></td>
  <td><s:property value="#t.taskplan"/></td><td class="status"><s:property value="#t.taskstatus"/></td><td><s:property value="#t.lastupdate"/></td>
  <td><a href="<s:url action="edit"><s:param name="data.id" value="#t.id"/></s:url>">edit</a>
    <a href="<s:url action="start"><s:param name="data.id" value="#t.id"/></s:url>">start</a>
    <a href="<s:url action="stop"><s:param name="data.id" value="#t.id"/></s:url>">stop</a>
    <a href="<s:url action="reset"><s:param name="data.id" value="#t.id"/></s:url>">reset</a>
    <a href="<s:url action="rm"><s:param name="data.id" value="#t.id"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<h2>New task</h2>
<form method="post" action="<s:url action="add"/>">
<%@ include file="form.jsp"%>
<p><label><input type="checkbox" name="start" value="true"/> start now</label> <input type="submit" value="Add"/></p>
</form>
<p><a href="<s:url value="/admin/crawl/crawl.rv"/>">Crawl control</a></p>
</body>
</html>
