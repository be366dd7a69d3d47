<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Edit range</h1>
<form action="editdo.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
Start IP <input name="data.ipstart" value="<s:property value="data.ipstart"/>"/>
End IP <input name="data.ipend" value="<s:property value="data.ipend"/>"/>
<input type="submit" value="Save"/>
</form>
