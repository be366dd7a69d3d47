<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Search</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Search</h1>
<%@ include file="/pages/rivu/form.jspf"%>
<s:if test="user.searchList.size() > 0"><p>Your last searches:
  <s:iterator value="user.searchList" var="h"><a href="<s:url action="search"><s:param name="q" value="#h.query"/><s:param name="ty" value="#h.categoryid"/><s:param name="f" value="#h.filter"/></s:url>"><s:property value="#h.query"/></a> (<s:property value="#h.num"/>) </s:iterator></p></s:if>
<s:if test='user.usertype == "0"'>
<h2>Delete from the index</h2>
<form action="<s:url action="delQuery"/>" method="post">
  Query <input type="text" name="q"/> filter <input type="text" name="f"/>
  <input type="hidden" name="c" value="true"/><input type="submit" value="Delete matching documents"/>
</form>
</s:if>
</body>
</html>
