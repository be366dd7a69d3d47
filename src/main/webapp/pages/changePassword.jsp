<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Change password</title></head>
<body>
<h1>Change password</h1>
<p id="msg"><s:property value="msg"/></p>
<form action="changePassword.rv" method="post">
  <input type="hidden" name="data.id" value="<s:property value="user.id"/>"/>
  <p>Current password: <input type="password" name="old_pass"/></p>
  <p>New password: <input type="password" name="data.password"/></p>
  <p><input type="submit" value="Change"/></p>
</form>
<p><a href="redirect.rv">Home</a></p>
</body>
</html>
