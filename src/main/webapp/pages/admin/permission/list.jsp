<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Permission tree</h1>
<table border="1">
<tr><th>Key</th><th>Path</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="id"/></td><td><s:property value="title"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<h2>Keys handed out while crawling</h2>
<table border="1">
<tr><th>Path</th><th>Key</th></tr>
<s:iterator value="perNumMap.keySet()" var="path"><tr><td><s:property/></td><td><s:property value="perNumMap[#path]"/></td></tr></s:iterator>
</table>
<h2>New entry</h2>
<form action="add.rv" method="post">Key <input name="data.id"/> <input type="submit" value="Add"/></form>
