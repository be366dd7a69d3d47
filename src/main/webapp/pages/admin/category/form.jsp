<table>
<s:iterator value="{'name','code','description','rulename','mltfield','mltcount','mltntp','seclev','datasource','blocklisttemplet','previewtemplet','fullcontentview','createtime'}" var="f">
<tr><td><s:property value="#f"/></td><td><input name="data.<s:property value="#f"/>" value="<s:property value="data[#f]"/>" size="40"/></td></tr>
</s:iterator>
<tr><td>Flags</td><td>
<input type="hidden" name="__checkbox_data.defaultcate" value="true"/><label><input type="checkbox" name="data.defaultcate" value="true" <s:if test="data.defaultcate">checked</s:if>/>default category</label>
<input type="hidden" name="__checkbox_data.mlt" value="true"/><label><input type="checkbox" name="data.mlt" value="true" <s:if test="data.mlt">checked</s:if>/>more like this</label>
</td></tr>
</table>
