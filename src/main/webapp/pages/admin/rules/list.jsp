<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Roles</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Theme</th><th></th></tr>
<s:iterator value="rulesList">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="searchprojectid"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<p><a href="add.rv">New role</a></p>
<form action="rmAll.rv" method="post">Delete ids (comma-separated): <input name="data.id"/> <input type="submit" value="Delete"/></form>
