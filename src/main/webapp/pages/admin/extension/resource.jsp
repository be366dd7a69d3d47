<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Upload</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Upload</h1>
<s:if test="msg == null && resourceFileName != null"><p id="uploaded">Uploaded <s:property value="resourceFileName"/>.</p></s:if>
<s:if test="iconpath != null"><p>Icon: <img src="<s:url value="%{iconpath}"/>" alt=""/> <s:property value="iconpath"/></p></s:if>
<p><a href="list.rv">Back</a></p>
</body>
</html>
