<table>
<tr><td>Metadata name</td><td><input name="data.name" value="<s:property value="data.name"/>"/> (e.g. Author)</td></tr>
<tr><td>Index field</td><td><select name="data.indexfield.id">
<s:iterator value="indexFieldList"><option value="<s:property value="id"/>" <s:if test="data.indexfield.id == id">selected</s:if>><s:property value="name"/></option></s:iterator>
</select></td></tr>
<tr><td>Plugin</td><td><select name="data.plugin.id"><option value="">(none)</option>
<s:iterator value="extensionPoints"><option value="<s:property value="id"/>" <s:if test="data.plugin.id == id">selected</s:if>><s:property value="name"/> (<s:property value="extensiontype"/>)</option></s:iterator>
</select></td></tr>
</table>
