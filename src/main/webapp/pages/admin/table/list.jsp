<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Table tasks</title></head>
<body>
<h1>Table tasks</h1>
<s:if test="data == null || data.database == null || data.database.id == null">
<p>Choose a connection on the <a href="<s:url namespace="/admin/database" action="list"/>">databases</a> page.</p>
</s:if><s:else>
<s:set var="db" value="data.database.id"/>
<form method="post" action="<s:url action="rmAll"/>" onsubmit="var v=[];for(var i=0;i<this.sel.length;i++)if(this.sel[i].checked)v.push(this.sel[i].value);this['data.id'].value=v.join(',');">
<input type="hidden" name="data.id"/><input type="hidden" name="data.database.id" value="<s:property value="#db"/>"/>
<table border="1">
<tr><th></th><th>Name</th><th>Table</th><th>SQL</th><th>Plan</th><th>Status</th><th>Next row</th><th>Changed after</th><th>Last run</th><th></th></tr>
<s:iterator value="dataList" var="t">
<tr><td><input type="checkbox" name="sel" value="<s:property value="#t.id"/>"/></td><td><s:property value="#t.taskname"/></td><td><s:property value="#t.tablename"/></td><td><s:property value="#t.datasql"/></td>
  <td><s:property value="#t.taskplan"/></td><td class="status"><s:property value="#t.taskstatus"/></td><td><s:property value="#t.startindex"/></td>
  <td><s:property value="#t.updatetime"/></td><td><s:property value="#t.lastupdate"/></td>
  <td><a href="<s:url namespace="/admin/tableproperties" action="list"><s:param name="data.id" value="#t.id"/></s:url>">columns</a>
    <a href="<s:url action="edit"><s:param name="data.id" value="#t.id"/><s:param name="data.database.id" value="#db"/></s:url>">edit</a>
    <a href="<s:url action="start"><s:param name="data.id" value="#t.id"/></s:url>">start</a>
    <a href="<s:url action="stop"><s:param name="data.id" value="#t.id"/><s:param name="data.database.id" value="#db"/></s:url>">stop</a>
    <a href="<s:url action="reset"><s:param name="data.id" value="#t.id"/></s:url>">reset</a>
    <a href="<s:url action="rm"><s:param name="data.id" value="#t.id"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<input type="checkbox" name="sel" value="" style="display:none"/>
<p><input type="submit" value="Delete selected"/></p>
</form>
<h2>New task</h2>
<p><a href="<s:url action="getTables"><s:param name="data.database.id" value="#db"/></s:url>">From a table</a></p>
<form method="post" action="<s:url action="add"/>">
<input type="hidden" name="data.database.id" value="<s:property value="#db"/>"/><input type="hidden" name="data.tabletype" value="2"/>
<p>Name <input name="data.taskname"/></p>
<p>SQL (a SELECT) <textarea name="data.datasql" rows="3" cols="60"></textarea></p>
<%@ include file="form.jsp"%>
<p><input type="submit" value="Add from SQL"/></p>
</form>
</s:else>
<p><a href="<s:url namespace="/admin/database" action="list"/>">Databases</a> | <a href="<s:url value="/admin/crawl/crawl.rv"/>">Crawl control</a></p>
</body>
</html>
