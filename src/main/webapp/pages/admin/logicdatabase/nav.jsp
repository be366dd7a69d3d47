<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Permission keys</h1>
<table border="1"><tr><th>Path</th><th>Key</th></tr>
<s:iterator value="navMap.keySet()" var="path"><tr><td><s:property/></td><td><s:property value="navMap[#path]"/></td></tr></s:iterator>
</table>
