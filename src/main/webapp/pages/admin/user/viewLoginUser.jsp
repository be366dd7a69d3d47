<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Signed-in users</h1>
<table border="1">
<tr><th>User name</th><th>E-mail</th><th>Role</th><th>Signed in through</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="username"/></td><td><s:property value="email"/></td><td><s:property value="rulename"/></td><td><s:property value="loginType"/></td>
<td><a href="viewLoginUserProperty.rv?data.username=<s:property value="username"/>">properties</a></td></tr>
</s:iterator>
</table>
