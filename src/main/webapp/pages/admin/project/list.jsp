<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Themes</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Code</th><th>Version</th><th>Author</th><th>URL</th><th>Handler classes</th><th>Active</th><th></th></tr>
<s:iterator value="dataList">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="code"/></td><td><s:property value="version"/></td>
<td><s:property value="author"/></td><td><s:property value="themeurl"/></td><td><s:property value="clazz"/></td><td><s:property value="status"/></td>
<td><a href="active.rv?data.id=<s:property value="id"/>">activate</a> <a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<p>Users and roles get a theme on their own edit pages.</p>
<h2>Install a theme</h2>
<form action="upload.rv" method="post" enctype="multipart/form-data">
Theme zip (setup.xml, preview.png, its files and lib/*.jar) <input type="file" name="theme"/> <input type="submit" value="Upload"/>
</form>
