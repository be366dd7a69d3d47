<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Users</h1>
<p><a href="viewLoginUser.rv">Signed-in users</a></p>
<table border="1">
<tr><th>Id</th><th>User name</th><th>E-mail</th><th>Nickname</th><th>Role</th><th>Type</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="id"/></td><td><s:property value="username"/></td><td><s:property value="email"/></td>
<td><s:property value="nickname"/></td><td><s:property value="rulename"/></td><td><s:property value="usertype"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<form action="rmAll.rv" method="post">Delete ids (comma-separated): <input name="data.id"/> <input type="submit" value="Delete"/></form>
<h2>New user</h2>
<form action="add.rv" method="post">
User name <input name="data.username"/><br/>
Password <input type="password" name="data.password"/><br/>
E-mail <input name="data.email"/><br/>
Nickname <input name="data.nickname"/><br/>
Role <select name="data.rulename"><option value=""></option><s:iterator value="rulesList"><option><s:property value="name"/></option></s:iterator></select><br/>
Type <select name="data.usertype"><option value="1">user</option><option value="0">administrator</option></select><br/>
Theme <select name="data.searchprojectid"><option value=""></option><s:iterator value="themes"><option value="<s:property value="id"/>"><s:property value="name"/></option></s:iterator></select><br/>
<input type="submit" value="Add"/>
</form>
