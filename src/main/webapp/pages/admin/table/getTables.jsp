<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Tables</title></head>
<body>
<h1>Tables of <s:property value="data.database.taskname"/></h1>
<form method="post" action="<s:url action="add"/>">
<input type="hidden" name="data.database.id" value="<s:property value="data.database.id"/>"/><input type="hidden" name="data.tabletype" value="1"/>
<table border="1">
<tr><th></th><th>Catalog</th><th>Schema</th><th>Table</th></tr>
<s:iterator value="tableMetadataList" var="t">
<tr><td><input type="radio" name="data.tablename" value="<s:property value="#t.name"/>"/></td><td><s:property value="#t.catalog"/></td><td><s:property value="#t.schema"/></td><td class="table"><s:property value="#t.name"/></td></tr>
</s:iterator>
</table>
<p>Name <input name="data.taskname"/></p>
<%@ include file="form.jsp"%>
<p><input type="submit" value="Add"/></p>
</form>
<p><a href="<s:url action="list"><s:param name="data.database.id" value="data.database.id"/></s:url>">Back</a></p>
</body>
</html>
