<table>
<tr><td>Name</td><td><input name="data.name" value="<s:property value="data.name"/>"/></td></tr>
<tr><td>Data type</td><td><select name="data.datatype">
<s:iterator value="{'rv_string','rv_whitespace_text','rv_int','rv_date'}" var="t"><option <s:if test="data.datatype == #t">selected</s:if>><s:property value="#t"/></option></s:iterator>
<s:iterator value="dataTypeList"><option <s:if test="data.datatype == name">selected</s:if>><s:property value="name"/></option></s:iterator>
</select></td></tr>
<tr><td>Flags</td><td>
<s:iterator value="{'indexed','stored','multivalued','facet','sortable','uniquekey','defaultsearch'}" var="f">
<input type="hidden" name="__checkbox_data.<s:property value="#f"/>" value="true"/>
<label><input type="checkbox" name="data.<s:property value="#f"/>" value="true" <s:if test="data[#f]">checked</s:if>/><s:property value="#f"/></label>
</s:iterator></td></tr>
<tr><td>Copy to</td><td><input name="data.copyto" value="<s:property value="data.copyto"/>"/></td></tr>
<tr><td>More attributes</td><td><textarea name="data.moreparam" rows="2" cols="40"><s:property value="data.moreparam"/></textarea> (name=value, one a line; maxChars limits the copy)</td></tr>
<tr><td>Filled by analyzer plugin</td><td><select name="data.userid"><option value="">(none)</option>
<s:iterator value="pluginMap['analyzer']"><option value="<s:property value="id"/>" <s:if test="data.userid == id">selected</s:if>><s:property value="name"/></option></s:iterator>
</select></td></tr>
</table>
