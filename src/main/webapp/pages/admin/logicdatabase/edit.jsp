<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit logic database</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
Category <select name="data.categoryid"><s:iterator value="categoryList"><option value="<s:property value="id"/>"<s:if test="id == data.categoryid"> selected</s:if>><s:property value="name"/></option></s:iterator></select><br/>
Name <input name="data.name" value="<s:property value="data.name"/>"/><br/>
Code <input name="data.code" value="<s:property value="data.code"/>"/><br/>
Query <input name="data.express" size="60" value="<s:property value="data.express"/>"/><br/>
Mapping <select name="data.mappingtype"><option value="1">fixed</option><option value="2"<s:if test='data.mappingtype == "2"'> selected</s:if>>user properties</option></select>
properties <input name="data.propertyname" value="<s:property value="data.propertyname"/>"/><br/>
Parent <select name="data.memo"><option value="default">(top)</option><s:iterator value="logicDatabaseList"><option value="<s:property value="id"/>"<s:if test="id == data.memo"> selected</s:if>><s:property value="name"/></option></s:iterator></select><br/>
Roles <input name="data.rulename" value="<s:property value="data.rulename"/>"/><br/>
<input type="submit" value="Save"/> <input type="submit" formaction="test.rv" value="Test the query"/>
</form>
