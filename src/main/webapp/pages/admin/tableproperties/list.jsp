<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Columns</title></head>
<body>
<s:if test="data == null || data.id == null"><p>No such table task.</p></s:if><s:else>
<h1>Columns of <s:property value="data.taskname"/> (<s:property value="data.tablename"/>)</h1>
<p>Each form saves one setting; the page then shows the saved state.</p>
<iframe name="done" style="display:none" onload="if(this.contentWindow.location.href!='about:blank')location.reload()"></iframe>
<table border="1">
<tr><th>Column</th><th>Type</th><th>Index field</th><th>Primary key</th><th>Modification time</th><th>Plugin</th><th>Plugin parameters</th><th></th></tr>
<s:iterator value="data.tableproperty" var="c">
<tr class="column"><td><s:property value="#c.fieldname"/></td><td><s:property value="#c.datatypename"/> <s:property value="#c.indexdatatype"/></td>
<td><form method="post" action="<s:url action="updateIndexField"/>" target="done"><input type="hidden" name="tp.id" value="<s:property value="#c.id"/>"/>
  <select name="tp.indexfield.id"><option value="">none</option><s:iterator value="indexFieldList" var="f"><option value="<s:property value="#f.id"/>" <s:if test="#c.indexfield != null && #c.indexfield.id == #f.id">selected</s:if>><s:property value="#f.name"/></option></s:iterator></select>
  <input type="submit" value="Set"/></form></td>
<td><form method="post" action="<s:url action="updatePK"/>" target="done"><input type="hidden" name="tp.id" value="<s:property value="#c.id"/>"/>
  <input type="checkbox" name="tp.pk" value="true" <s:if test="#c.pk">checked</s:if>/> <input type="submit" value="Set"/></form></td>
<td><form method="post" action="<s:url action="updateModits"/>" target="done"><input type="hidden" name="tp.id" value="<s:property value="#c.id"/>"/>
  <input type="checkbox" name="tp.modits" value="true" <s:if test="#c.modits">checked</s:if>/> <input type="submit" value="Set"/></form></td>
<td><form method="post" action="<s:url action="updatePlugin"/>" target="done"><input type="hidden" name="tp.id" value="<s:property value="#c.id"/>"/>
  <select name="tp.plugin.id"><option value="">none</option><s:iterator value="pluginMap['dataprocess'] != null ? pluginMap['dataprocess'] : {}" var="x"><option value="<s:property value="#x.id"/>" <s:if test="#c.plugin != null && #c.plugin.id == #x.id">selected</s:if>><s:property value="#x.name"/></option></s:iterator><s:iterator value="pluginMap['textprocess'] != null ? pluginMap['textprocess'] : {}" var="x"><option value="<s:property value="#x.id"/>" <s:if test="#c.plugin != null && #c.plugin.id == #x.id">selected</s:if>><s:property value="#x.name"/></option></s:iterator></select>
  <input type="submit" value="Set"/></form></td>
<td><s:if test="#c.plugin != null && #c.plugin.parameters != null && #c.plugin.parameters.indexOf('\"') >= 0"><form method="post" action="<s:url action="updatePluginParam"/>" target="done"><input type="hidden" name="tp.id" value="<s:property value="#c.id"/>"/>
  <s:iterator value="#c.plugin.parameters.split('[,\\r\\n]')" var="pp"><s:if test="#pp.indexOf('=') > 0 && #pp.indexOf('\"') > 0"><s:set var="pn" value="#pp.substring(0, #pp.indexOf('='))"/>
  <s:property value="#pp.substring(#pp.indexOf('=') + 1).replaceAll('[\"\\']', '')"/> <input name="<s:property value="#pn"/>" value="<s:iterator value="#c.pluginparam" var="v"><s:if test="#v.name == #pn"><s:property value="#v.value"/></s:if></s:iterator>"/></s:if></s:iterator>
  <input type="submit" value="Set"/></form></s:if></td>
<td><a href="<s:url action="rm"><s:param name="data.id" value="data.id"/><s:param name="id" value="#c.id"/></s:url>">delete</a></td></tr>
</s:iterator>
</table>
<p><a href="<s:url namespace="/admin/table" action="list"><s:param name="data.database.id" value="data.database.id"/></s:url>">Back to the tasks</a>
 | <a href="<s:url action="rmAll"><s:param name="data.id" value="data.id"/></s:url>">Delete this task</a></p>
</s:else>
</body>
</html>
