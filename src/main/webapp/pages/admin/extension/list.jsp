<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Extension points</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Extension points</h1>
<s:set var="types" value="{'analyzer','tokenizer','filter','fieldtype','dataprocess','textprocess','fileparse','resource','task','schema','search','auth','permissions','cluster','score','driver','jdbc'}"/>
<p>Type: <a href="list.rv">all</a> <s:iterator value="#types" var="t"><a href="list.rv?data.extensiontype=<s:property value="#t"/>"><s:property value="#t"/></a> </s:iterator>
| <a href="typelist.rv">all, by type</a></p>
<%@ include file="table.jsp"%>
<p>Page ${p}: <a href="list.rv?data.extensiontype=<s:property value="data.extensiontype"/>&amp;p=${p-1}">previous</a> <a href="list.rv?data.extensiontype=<s:property value="data.extensiontype"/>&amp;p=${p+1}">next</a></p>
<h2>Add</h2>
<form action="add.rv" method="post">
<%@ include file="form.jsp"%>
<input type="submit" value="Add"/>
</form>
<h2>Upload a plugin jar or an icon</h2>
<form action="resource.rv" method="post" enctype="multipart/form-data">
<input type="file" name="resource"/> <input type="submit" value="Upload"/>
</form>
</body>
</html>
