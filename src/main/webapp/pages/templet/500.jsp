<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true"%>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="message">${requestScope['javax.servlet.error.message']}</p>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html>
