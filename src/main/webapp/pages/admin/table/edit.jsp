<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Edit table task</title></head>
<body>
<h1>Edit table task</h1>
<form method="post" action="<s:url action="editdo"/>">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/><input type="hidden" name="data.database.id" value="<s:property value="data.database.id"/>"/>
<input type="hidden" name="data.tabletype" value="<s:property value="data.tabletype"/>"/><input type="hidden" name="data.tablename" value="<s:property value="data.tablename"/>"/>
<p>Name <input name="data.taskname" value="<s:property value="data.taskname"/>"/> (table <s:property value="data.tablename"/>)</p>
<s:if test='data.tabletype == "2"'><p>SQL <textarea name="data.datasql" rows="3" cols="60"><s:property value="data.datasql"/></textarea></p></s:if>
<%@ include file="form.jsp"%>
<p><input type="submit" value="Save"/></p>
</form>
<p><a href="<s:url action="list"><s:param name="data.database.id" value="data.database.id"/></s:url>">Back</a></p>
</body>
</html>
