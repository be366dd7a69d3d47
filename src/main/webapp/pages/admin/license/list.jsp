<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Licence</h1>
<p>Server code: <b id="servercode"><s:property value="servercode"/></b></p>
<table border="1">
<tr><td>Product</td><td><s:property value="licenseHelper.product"/></td></tr>
<tr><td>Version</td><td><s:property value="licenseHelper.version"/></td></tr>
<tr><td>Type</td><td><s:property value="licenseHelper.type"/></td></tr>
<tr><td>Function</td><td><s:property value="licenseHelper.function"/></td></tr>
</table>
<h2>Install a licence</h2>
<form action="add.rv" method="post">
<textarea name="license" rows="8" cols="70"></textarea><br/>
<input type="submit" value="Install"/>
</form>
