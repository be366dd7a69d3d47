<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Plugin tasks</title></head>
<body>
<h1>Plugin tasks: <s:property value="plugin.name"/></h1>
<p>Type <b id="type"><s:property value="data.type"/></b>, resource <s:property value="plugin.clazz"/></p>
<table border="1">
<tr><th>Name</th><th>Resource URI</th><th>Account</th><th>Parameters</th><th>Plan</th><th>Status</th><th>Resume at</th><th>Last run</th><th></th></tr>
<s:iterator value="dataList" var="t">
<tr><td><s:property value="#t.taskname"/></td><td><s:property value="#t.resourceuri"/></td><td><s:property value="#t.account"/></td>
  <td><pre><s:property value="#t.moreparames"/></pre></td><td><s:property value="#t.taskplan"/></td>
  <td class="status"><s:property value="#t.taskstatus"/></td><td class="resume"><s:property value="#t.nativexml"/></td><td><s:property value="#t.lastupdate"/></td>
  <td><a href="<s:url action="edit"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">edit</a>
    <a href="<s:url action="metadata"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">fields</a>
    <a href="<s:url action="start"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">start</a>
    <a href="<s:url action="stop"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">stop</a>
    <a href="<s:url action="reset"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">reset</a>
    <a href="<s:url action="rm"><s:param name="data.id" value="#t.id"/><s:param name="plugin.id" value="plugin.id"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<p><s:property value="dataList.totalCount"/> tasks.
  <s:if test="dataList.startIndex > 0"><a href="<s:url action="list"><s:param name="plugin.id" value="plugin.id"/><s:param name="p" value="dataList.startIndex / dataList.pageSize"/></s:url>">previous</a></s:if>
  <s:if test="dataList.totalCount > dataList.startIndex + dataList.pageSize"><a href="<s:url action="list"><s:param name="plugin.id" value="plugin.id"/><s:param name="p" value="dataList.startIndex / dataList.pageSize + 2"/></s:url>">next</a></s:if></p>
<s:if test="data != null">
<h2>New task</h2>
<form method="post" action="<s:url action="add"/>">
<input type="hidden" name="plugin.id" value="<s:property value="plugin.id"/>"/>
<input type="hidden" name="data.type" value="<s:property value="data.type"/>"/>
<%@ include file="form.jsp"%>
<p><label><input type="checkbox" name="start" value="true"/> start now</label> <input type="submit" value="Add"/></p>
</form>
</s:if><s:else><p>This plugin has no parameter type=..., so it has no tasks.</p></s:else>
<p><a href="<s:url value="/admin/crawl/crawl.rv"/>">Crawl control</a></p>
</body>
</html>
