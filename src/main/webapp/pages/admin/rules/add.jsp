<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1><s:if test="data.id != null">Edit role</s:if><s:else>New role</s:else></h1>
<form action="<s:if test="data.id != null">editdo.rv</s:if><s:else>adddo.rv</s:else>" method="post">
<s:if test="data.id != null"><input type="hidden" name="data.id" value="<s:property value="data.id"/>"/></s:if>
Name <input name="data.name" value="<s:property value="data.name"/>"/><br/>
Theme <select name="data.searchprojectid"><option value=""></option><s:iterator value="themes"><option value="<s:property value="id"/>"<s:if test="id == data.searchprojectid"> selected</s:if>><s:property value="name"/></option></s:iterator></select><br/>
<input type="submit" value="Save"/>
</form>
