<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit entry <s:property value="data.title"/></h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="id" value="<s:property value="data.id"/>"/>
Key <input name="data.id" value="<s:property value="data.id"/>"/>
<input type="submit" value="Save"/>
</form>
