<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Logic databases by category</h1>
<ul><s:iterator value="categoryList"><li><a href="list.rv?data.categoryid=<s:property value="id"/>"><s:property value="name"/></a><s:if test="id == data.categoryid"> (shown)</s:if></li></s:iterator></ul>
<table border="1"><tr><th>Name</th><th>Code</th><th>Query</th></tr>
<s:iterator value="dataList"><tr><td><s:property value="name"/></td><td><s:property value="code"/></td><td><s:property value="express"/></td></tr></s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="data.categoryid" value="data.categoryid"/><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="data.categoryid" value="data.categoryid"/><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<p><a href="../logicdatabase/list.rv?data.categoryid=<s:property value="data.categoryid"/>">Manage</a></p>
