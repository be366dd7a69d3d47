<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Search settings</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Search settings</h1>
<s:if test="actionName == 'savesearchsetting'"><p id="saved">Saved.</p></s:if>
<form action="savesearchsetting.rv" method="post">
<table>
<s:iterator value="{'searchtype','defaultoperator','defaultpagesize','dateformat','startdelay','hightlight','hlsnippets','hlhtmlstart','hlhtmlend','facet','factsystemfield','sortsystemfield','factsearchquery','factdate','searchboxtemplet','suggestareatemplet','uploadimagesize','uploadjarsize','defaultuploadimagepath','defaultuploadjarpath'}" var="f">
<tr><td><s:property value="#f"/></td><td><input name="search.<s:property value="#f"/>" value="<s:property value="search[#f]"/>" size="50"/></td></tr>
</s:iterator>
</table>
<input type="submit" value="Save"/>
</form>
</body>
</html>
