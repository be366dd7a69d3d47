<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit theme</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<input type="hidden" name="data.code" value="<s:property value="data.code"/>"/>
<input type="hidden" name="data.clazz" value="<s:property value="data.clazz"/>"/>
<input type="hidden" name="data.status" value="<s:property value="data.status"/>"/>
Name <input name="data.name" value="<s:property value="data.name"/>"/><br/>
Version <input name="data.version" value="<s:property value="data.version"/>"/><br/>
Author <input name="data.author" value="<s:property value="data.author"/>"/><br/>
URL <input name="data.themeurl" value="<s:property value="data.themeurl"/>"/><br/>
Description <input name="data.description" value="<s:property value="data.description"/>"/><br/>
<input type="submit" value="Save"/>
</form>
