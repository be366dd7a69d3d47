<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<form action="login.rv" method="post">
  <p>User name or e-mail: <input type="text" name="data.username"/></p>
  <p>Password: <input type="password" name="data.password"/></p>
  <p><input type="submit" value="Sign in"/></p>
</form>
</body>
</html>
