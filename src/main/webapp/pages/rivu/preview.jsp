<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Preview</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<s:if test="document == null"><p id="none">No such document.</p></s:if>
<s:else>
<h1 id="title"><s:property value="document.get('title')"/></h1>
<p><a href="<s:url action="download"><s:param name="id" value="document.get('id')"/></s:url>">download</a></p>
<s:if test="document.highlight['text'] != null"><div id="highlight"><s:iterator value="document.highlight['text']"><p><s:property escapeHtml="false"/></p></s:iterator></div></s:if>
<pre id="text"><s:property value="document.get('text')"/></pre>
</s:else>
</body>
</html>
