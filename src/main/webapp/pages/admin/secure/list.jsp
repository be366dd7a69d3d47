<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Security configurations</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Permission plugin</th><th></th></tr>
<s:iterator value="secureConfigure">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="groupid"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="permissions.rv?data.id=<s:property value="id"/>&amp;data.groupid=<s:property value="groupid"/>">entries</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<h2>New configuration</h2>
<form action="add.rv" method="post">
Name <input name="data.name"/>
Permission plugin <select name="data.groupid"><option value=""></option><s:iterator value="pluginMap['permissions']"><option value="<s:property value="id"/>"><s:property value="name"/></option></s:iterator></select>
<input type="submit" value="Add"/>
</form>
