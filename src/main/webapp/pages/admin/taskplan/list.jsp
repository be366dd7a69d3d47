<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Task plans</h1>
<table border="1">
<tr><th>Id</th><th>Name</th><th>At</th><th>Cron string</th><th>Repeat</th><th>Every (min)</th><th>For (min)</th><th></th></tr>
<s:iterator value="taskPlanList">
<tr><td><s:property value="id"/></td><td><s:property value="name"/></td><td><s:property value="rhours"/>:<s:property value="rmin"/></td><td class="cron"><s:property value="crondstr"/></td>
<td><s:property value="rpt"/></td><td><s:property value="repeatterval"/></td><td><s:property value="crt"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<h2>New plan</h2>
<form action="add.rv" method="post">
Name <input name="data.name"/><br/>
Every day at <select name="data.rhours"><s:iterator value="hourList"><option><s:property/></option></s:iterator></select> :
<select name="data.rmin"><s:iterator value="minList"><option><s:property/></option></s:iterator></select><br/>
Repeat <input type="checkbox" name="data.rpt" value="1"/> every <input name="data.repeatterval" size="4"/> minutes for <input name="data.crt" size="4"/> minutes<br/>
<input type="submit" value="Add"/>
</form>
