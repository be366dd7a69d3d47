<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Plugin parameters</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Parameters of <s:property value="data.name"/><s:if test="tp != null"> for the column <s:property value="tp.name"/></s:if></h1>
<table>
<s:iterator value="pluginParamList">
<tr><td><s:property value="title"/></td><td><input name="<s:property value="name"/>" value="<s:property value="value"/>"/></td></tr>
</s:iterator>
</table>
</body>
</html>
