<table>
<tr><td>Name</td><td><input name="data.name" value="<s:property value="data.name"/>"/> (e.g. pdf)</td></tr>
<tr><td>MIME</td><td><input name="data.mime" value="<s:property value="data.mime"/>" size="40"/> (e.g. application/pdf)</td></tr>
<tr><td>Content name</td><td><input name="data.contentname" value="<s:property value="data.contentname"/>" size="40"/></td></tr>
</table>
