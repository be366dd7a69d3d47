<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit task plan</h1>
<p>Cron string: <s:property value="data.crondstr"/></p>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
Name <input name="data.name" value="<s:property value="data.name"/>"/><br/>
Every day at <select name="data.rhours"><s:iterator value="hourList"><option<s:if test="top.toString() == data.rhours"> selected</s:if>><s:property/></option></s:iterator></select> :
<select name="data.rmin"><s:iterator value="minList"><option<s:if test="top.toString() == data.rmin"> selected</s:if>><s:property/></option></s:iterator></select><br/>
Repeat <input type="checkbox" name="data.rpt" value="1"<s:if test='data.rpt == "1"'> checked</s:if>/> every <input name="data.repeatterval" size="4" value="<s:property value="data.repeatterval"/>"/> minutes for <input name="data.crt" size="4" value="<s:property value="data.crt"/>"/> minutes<br/>
<input type="submit" value="Save"/>
</form>
