<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Favourites</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>My favourites</h1>
<ul><s:iterator value="favList" var="fav"><s:if test="#fav != null">
  <li><a href="<s:url action="lf"><s:param name="id" value="#fav.docid"/></s:url>"><s:property value="#fav.title"/></a> <s:property value="#fav.datetime"/>
    <a href="<s:url action="favorites"><s:param name="t" value="2"/><s:param name="fv.docid" value="#fav.docid"/></s:url>">remove</a></li>
</s:if></s:iterator></ul>
<p><s:if test="pn > 1"><a href="<s:url action="loadfav"><s:param name="p" value="pn - 1"/></s:url>">previous</a></s:if>
  <a href="<s:url action="loadfav"><s:param name="p" value="pn + 1"/></s:url>">next</a></p>
</body>
</html>
