<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit crawl parameters</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
Name <input name="data.name" value="<s:property value="data.name"/>"/><br/>
Commit every (pages) <input name="data.cacherec" value="<s:property value="data.cacherec"/>"/><br/>
Threads <input name="data.defaultthreads" value="<s:property value="data.defaultthreads"/>"/><br/>
Mode <select name="data.operationmode"><option value="1">one thread</option><option value="2"<s:if test="data.operationmode == 2"> selected</s:if>>threads as set</option></select><br/>
<input type="submit" value="Save"/>
</form>
