<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Entries of <s:property value="data.name"/></h1>
<table border="1"><tr><th>Name</th><th>Code</th><th>Class</th><th>Account</th></tr>
<s:iterator value="permssionsList"><tr><td><s:property value="name"/></td><td><s:property value="code"/></td><td><s:property value="objectclass"/></td><td><s:property value="samaccount"/></td></tr></s:iterator>
</table>
