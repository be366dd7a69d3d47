<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Icons <s:property value="caption"/></h1>
<form action="geticon.rv" method="get">
Width and height from <input name="range" size="4" value="<s:property value="range"/>"/> below
<input name="width" size="4" value="<s:property value="width"/>"/> pixels up to it <input type="submit" value="Show"/>
</form>
<ul><s:iterator value="iconList"><li><img src="<s:url value="%{top}"/>"/> <s:property/></li></s:iterator></ul>
<h2>Upload an icon</h2>
<form action="uploadicon.rv" method="post" enctype="multipart/form-data">
<input type="hidden" name="width" value="<s:property value="width"/>"/>
<input type="hidden" name="range" value="<s:property value="range"/>"/>
<input type="file" name="iconfile"/> <input type="submit" value="Upload"/>
</form>
