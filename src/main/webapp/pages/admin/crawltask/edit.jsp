<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Edit plugin task</title></head>
<body>
<h1>Edit plugin task (<s:property value="plugin.name"/>)</h1>
<form method="post" action="<s:url action="editdo"/>">
<input type="hidden" name="plugin.id" value="<s:property value="plugin.id"/>"/>
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<input type="hidden" name="data.type" value="<s:property value="data.type"/>"/>
<%@ include file="form.jsp"%>
<s:if test="data.nativexml != null"><p>Resumes at document <s:property value="data.nativexml"/> (reset starts over)
  <input type="hidden" name="data.nativexml" value="<s:property value="data.nativexml"/>"/></p></s:if>
<p><label><input type="checkbox" name="start" value="true"/> start now</label> <input type="submit" value="Save"/></p>
</form>
<p><a href="<s:url action="list"><s:param name="plugin.id" value="plugin.id"/></s:url>">Back</a></p>
</body>
</html>
