<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Edit POP3 mailbox task</title></head>
<body>
<h1>Edit POP3 mailbox task</h1>
<form method="post" action="<s:url action="editdo"/>">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<%@ include file="form.jsp"%>
<p><label><input type="checkbox" name="start" value="true"/> start now</label> <input type="submit" value="Save"/></p>
</form>
<p><a href="<s:url action="list"/>">Back</a></p>
</body>
</html>
