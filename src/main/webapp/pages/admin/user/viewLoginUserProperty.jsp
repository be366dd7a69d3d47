<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Properties of <s:property value="data.username"/></h1>
<table border="1">
<s:iterator value="data.property.keySet()" var="name"><tr><td><s:property/></td><td><s:property value="data.property[#name]"/></td></tr></s:iterator>
</table>
