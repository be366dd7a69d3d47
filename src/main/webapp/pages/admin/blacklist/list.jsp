<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Blacklist</h1>
<table border="1">
<tr><th>Id</th><th>Start IP</th><th>End IP</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="id"/></td><td><s:property value="ipstart"/></td><td><s:property value="ipend"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<form action="rmAll.rv" method="post">Delete ids (comma-separated): <input name="data.id"/> <input type="submit" value="Delete"/></form>
<h2>New range</h2>
<form action="add.rv" method="post">
Start IP <input name="data.ipstart"/> End IP <input name="data.ipend"/> <input type="submit" value="Add"/>
</form>
