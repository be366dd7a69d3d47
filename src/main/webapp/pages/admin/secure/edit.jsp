<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit security configuration</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
Name <input name="data.name" value="<s:property value="data.name"/>"/>
Permission plugin <select name="data.groupid"><option value=""></option><s:iterator value="pluginMap['permissions']"><option value="<s:property value="id"/>"<s:if test="id == data.groupid"> selected</s:if>><s:property value="name"/></option></s:iterator></select>
<input type="submit" value="Save"/>
</form>
<h2>Entries of the plugin</h2>
<table border="1"><tr><th>Name</th><th>Code</th><th>Class</th></tr>
<s:iterator value="permssionsList"><tr><td><s:property value="name"/></td><td><s:property value="code"/></td><td><s:property value="objectclass"/></td></tr></s:iterator>
</table>
