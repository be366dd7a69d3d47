<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Result templates</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Result templates</h1>
<form action="rmAll.rv" method="post" onsubmit="var v=[];for(var i=0;i<this.sel.length;i++)if(this.sel[i].checked)v.push(this.sel[i].value);this['data.id'].value=v.join(',');">
<input type="hidden" name="data.id"/>
<table border="1">
<tr><th></th><th>Name</th><th>Created</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><input type="checkbox" name="sel" value="<s:property value="id"/>"/></td>
<td><s:property value="name"/></td><td><s:property value="createtime"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="code.rv?data.id=<s:property value="id"/>">code</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<input type="checkbox" name="sel" value="" style="display:none"/>
<input type="submit" value="Delete selected"/>
</form>
<p>Page ${p}: <a href="list.rv?p=${p-1}">previous</a> <a href="list.rv?p=${p+1}">next</a></p>
<h2>Add</h2>
<form action="add.rv" method="post">
<table>
<tr><td>Name</td><td><input name="data.name"/></td></tr>
<tr><td>Created</td><td><input name="data.createtime"/></td></tr>
<tr><td>Template (FreeMarker)</td><td><textarea name="data.templettext" rows="10" cols="80"></textarea></td></tr>
</table>
<input type="submit" value="Add"/>
</form>
</body>
</html>
