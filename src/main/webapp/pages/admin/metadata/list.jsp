<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Metadata mapping</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Metadata mapping of <s:property value="mime.name"/> (<s:property value="mime.mime"/>)</h1>
<p><a href="<s:url value="/admin/mimetype/list.rv"/>">MIME types</a></p>
<form action="rm.rv" method="post" onsubmit="var v=[];for(var i=0;i<this.sel.length;i++)if(this.sel[i].checked)v.push(this.sel[i].value);this.id.value=v.join(',');">
<input type="hidden" name="data.mimeid" value="<s:property value="mime.id"/>"/>
<input type="hidden" name="id"/>
<table border="1">
<tr><th></th><th>Metadata</th><th>Index field</th><th>Plugin</th><th></th></tr>
<s:iterator value="mime.metadata">
<tr><td><input type="checkbox" name="sel" value="<s:property value="id"/>"/></td>
<td><s:property value="name"/></td><td><s:property value="indexfield.name"/></td><td><s:property value="plugin.name"/></td>
<td><a href="metaMapping.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.mimeid=<s:property value="mimeid"/>&amp;id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<input type="checkbox" name="sel" value="" style="display:none"/>
<input type="submit" value="Delete selected"/>
</form>
<h2>Add</h2>
<form action="add.rv" method="post">
<input type="hidden" name="data.mimeid" value="<s:property value="mime.id"/>"/>
<%@ include file="form.jsp"%>
<input type="submit" value="Add"/>
</form>
</body>
</html>
