<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Crawl parameters</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Commit every</th><th>Threads</th><th>Mode</th><th></th></tr>
<s:iterator value="paramList">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="cacherec"/></td><td><s:property value="defaultthreads"/></td><td><s:property value="operationmode"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<h2>New parameter set</h2>
<form action="add.rv" method="post">
Name <input name="data.name"/><br/>
Commit every (pages) <input name="data.cacherec" value="100"/><br/>
Threads <input name="data.defaultthreads" value="1"/><br/>
Mode <select name="data.operationmode"><option value="1">one thread</option><option value="2">threads as set</option></select><br/>
<input type="submit" value="Add"/>
</form>
