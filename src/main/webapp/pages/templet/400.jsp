<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true"%>
<html>
<head><title>Refused</title></head>
<body>
<h1>Refused</h1>
<p id="message">${requestScope['javax.servlet.error.message']}</p>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html>
