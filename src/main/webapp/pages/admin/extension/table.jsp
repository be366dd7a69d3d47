<form action="rmAll.rv" method="post" onsubmit="var v=[];for(var i=0;i<this.sel.length;i++)if(this.sel[i].checked)v.push(this.sel[i].value);this['data.id'].value=v.join(',');">
<input type="hidden" name="data.id"/>
<table border="1">
<tr><th></th><th>Name</th><th>Type</th><th>Class</th><th>Parameters</th><th></th></tr>
<s:iterator value="dataList" var="ep">
<tr><td><input type="checkbox" name="sel" value="<s:property value="id"/>"/></td>
<td><s:property value="name"/></td><td><s:property value="extensiontype"/></td><td><s:property value="clazz"/></td><td><s:property value="#ep.parameters"/></td>
<td><a href="edit.rv?data.id=<s:property value="id"/>">edit</a> <a href="inputParam.rv?data.id=<s:property value="id"/>">parameters</a> <a href="rm.rv?data.id=<s:property value="id"/>">delete</a></td></tr>
</s:iterator>
</table>
<input type="checkbox" name="sel" value="" style="display:none"/>
<input type="submit" value="Delete selected"/>
</form>
