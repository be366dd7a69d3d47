<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Schema export and import</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Schema export and import</h1>
<p><a href="export.rv">Export the schema (schema.xml)</a> | <a href="searchsetting.rv">Search settings</a></p>
<h2>Import a schema.xml</h2>
<form action="imp.rv" method="post" enctype="multipart/form-data">
<input type="file" name="schema"/> <input type="submit" value="Import"/>
</form>
<h2>History</h2>
<table border="1">
<tr><th>Time</th><th>Operation</th><th>User</th><th>Error</th></tr>
<s:iterator value="dataList">
<tr><td><s:date name="optime" format="yyyy-MM-dd HH:mm:ss"/></td><td><s:property value="optype"/></td><td><s:property value="username"/></td><td><s:property value="errormsg"/></td></tr>
</s:iterator>
</table>
<p><a href="clearimpexphistory.rv">Clear the history</a></p>
</body>
</html>
