<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Logic databases</h1>
<form action="list.rv" method="get">Category <select name="data.categoryid"><s:iterator value="categoryList"><option value="<s:property value="id"/>"<s:if test="id == data.categoryid"> selected</s:if>><s:property value="name"/></option></s:iterator></select> <input type="submit" value="Show"/></form>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Code</th><th>Query</th><th>Mapping</th><th>Properties</th><th>Parent</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="code"/></td><td><s:property value="express"/></td>
<td><s:property value="mappingtype"/></td><td><s:property value="propertyname"/></td><td><s:property value="memo"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>&amp;data.categoryid=<s:property value="categoryid"/>">delete</a></td></tr>
</s:iterator>
</table>
<p>Page <s:property value="p"/>:
  <s:if test="p > 1"><a href="<s:url action="list"><s:param name="data.categoryid" value="data.categoryid"/><s:param name="p" value="new java.lang.Integer(p) - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="list"><s:param name="data.categoryid" value="data.categoryid"/><s:param name="p" value="new java.lang.Integer(p) + 1"/></s:url>">next</a></p>
<form action="rmAll.rv" method="post"><input type="hidden" name="data.categoryid" value="<s:property value="data.categoryid"/>"/>Delete ids (comma-separated): <input name="data.id"/> <input type="submit" value="Delete"/></form>
<p><a href="nav.rv">Permission keys</a></p>
<h2>New logic database</h2>
<form action="add.rv" method="post">
<input type="hidden" name="data.categoryid" value="<s:property value="data.categoryid"/>"/>
Name <input name="data.name"/><br/>
Code <input name="data.code"/><br/>
Query <input name="data.express" size="60"/><br/>
Mapping <select name="data.mappingtype"><option value="1">fixed</option><option value="2">user properties</option></select>
properties <input name="data.propertyname"/><br/>
Parent <select name="data.memo"><option value="default">(top)</option><s:iterator value="logicDatabaseList"><option value="<s:property value="id"/>"><s:property value="name"/></option></s:iterator></select><br/>
<input type="submit" value="Add"/> <input type="submit" formaction="test.rv" value="Test the query"/>
</form>
