<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Databases</title></head>
<body>
<h1>Database connections</h1>
<form method="post" action="<s:url action="rmAll"/>" onsubmit="var v=[];for(var i=0;i<this.sel.length;i++)if(this.sel[i].checked)v.push(this.sel[i].value);this['data.id'].value=v.join(',');">
<input type="hidden" name="data.id"/>
<table border="1">
<tr><th></th><th>Name</th><th>Driver</th><th>URL</th><th>Account</th><th></th></tr>
<s:iterator value="dataList" var="d">
<tr><td><input type="checkbox" name="sel" value="<s:property value="#d.id"/>"/></td><td><s:property value="#d.taskname"/></td><td><s:property value="#d.driverclazz"/></td>
  <td><s:property value="#d.databaseurl"/></td><td><s:property value="#d.account"/></td>
  <td><a href="<s:url namespace="/admin/table" action="list"><s:param name="data.database.id" value="#d.id"/></s:url>">tables</a>
    <a href="<s:url action="edit"><s:param name="data.id" value="#d.id"/></s:url>">edit</a>
    <a href="<s:url action="rm"><s:param name="data.id" value="#d.id"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<input type="checkbox" name="sel" value="" style="display:none"/>
<p><input type="submit" value="Delete selected"/></p>
</form>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<h2>New connection</h2>
<form method="post" action="<s:url action="add"/>">
<%@ include file="form.jsp"%>
<p><input type="submit" value="Add"/> <input type="submit" formaction="<s:url action="test"/>" value="Test connection"/></p>
</form>
</body>
</html>
