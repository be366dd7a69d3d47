<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit user</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<input type="hidden" name="password" value="<s:property value="data.password"/>"/>
User name <input name="data.username" value="<s:property value="data.username"/>"/><br/>
New password (empty keeps the old one) <input type="password" name="data.password"/><br/>
E-mail <input name="data.email" value="<s:property value="data.email"/>"/><br/>
Nickname <input name="data.nickname" value="<s:property value="data.nickname"/>"/><br/>
Role <select name="data.rulename"><option value=""></option><s:iterator value="rulesList"><option<s:if test="name == data.rulename"> selected</s:if>><s:property value="name"/></option></s:iterator></select><br/>
Type <select name="data.usertype"><option value="1">user</option><option value="0"<s:if test='data.usertype == "0"'> selected</s:if>>administrator</option></select><br/>
Theme <select name="data.searchprojectid"><option value=""></option><s:iterator value="themes"><option value="<s:property value="id"/>"<s:if test="id == data.searchprojectid"> selected</s:if>><s:property value="name"/></option></s:iterator></select><br/>
<input type="submit" value="Save"/>
</form>
