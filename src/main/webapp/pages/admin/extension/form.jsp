<table>
<tr><td>Name</td><td><input name="data.name" value="<s:property value="data.name"/>"/></td></tr>
<tr><td>Type</td><td><select name="data.extensiontype">
<s:iterator value="{'analyzer','tokenizer','filter','fieldtype','dataprocess','textprocess','fileparse','resource','task','schema','search','auth','permissions','cluster','score','driver','jdbc'}" var="t"><option <s:if test="data.extensiontype == #t">selected</s:if>><s:property value="#t"/></option></s:iterator>
</select></td></tr>
<tr><td>Class</td><td><input name="data.clazz" value="<s:property value="data.clazz"/>" size="50"/></td></tr>
<tr><td>Parameters</td><td><textarea name="data.parameters" rows="4" cols="50"><s:property value="data.parameters"/></textarea> (name=value, one a line; a task needs type=...)</td></tr>
</table>
