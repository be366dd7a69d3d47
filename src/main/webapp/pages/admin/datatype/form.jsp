<table>
<tr><td>Name</td><td><input name="data.name" value="<s:property value="data.name"/>"/></td></tr>
<tr><td>Class</td><td><input name="data.clazz" value="<s:property value="data.clazz"/>" size="40"/> (e.g. solr.TextField)</td></tr>
<tr><td>Index analyzer</td><td><input name="data.indexanalyzer" value="<s:property value="data.indexanalyzer"/>" size="40"/></td></tr>
<tr><td>Query analyzer</td><td><input name="data.queryanalyzer" value="<s:property value="data.queryanalyzer"/>" size="40"/></td></tr>
<tr><td></td><td>An analyzer is a solr.* tokenizer class or the name of an analyzer or tokenizer extension point:
<s:iterator value="pluginMap['analyzer']"><s:property value="name"/> </s:iterator><s:iterator value="pluginMap['tokenizer']"><s:property value="name"/> </s:iterator></td></tr>
<tr><td>Position increment gap</td><td><input name="data.positionincrementgap" value="<s:property value="data.positionincrementgap"/>"/> (-1: none)</td></tr>
<tr><td>Flags</td><td>
<s:iterator value="{'tokenized','stored','indexed','multvalue','omitnorms','sortmissinglast','sortmissingfast'}" var="f">
<input type="hidden" name="__checkbox_data.<s:property value="#f"/>" value="true"/>
<label><input type="checkbox" name="data.<s:property value="#f"/>" value="true" <s:if test="data[#f]">checked</s:if>/><s:property value="#f"/></label>
</s:iterator></td></tr>
<tr><td>More attributes</td><td><textarea name="data.moreparam" rows="2" cols="40"><s:property value="data.moreparam"/></textarea> (name=value, one a line)</td></tr>
<tr><td>Query filters</td><td>
<s:iterator value="pluginMap['filter']" var="f"><label><input type="checkbox" name="anyfilter" value="<s:property value="#f.id"/>" <s:if test="data.anyfilter.{? #this.filterid.id == #f.id}.size > 0">checked</s:if>/><s:property value="#f.name"/></label> </s:iterator>
order: <input name="anyfilterindex" value="<s:iterator value="data.anyfilter" status="st"><s:property value="filterid.id"/>=<s:property value="sortindex"/><s:if test="!#st.last">,</s:if></s:iterator>"/> (filter id=order, ...)</td></tr>
<tr><td>Index filters</td><td>
<s:iterator value="pluginMap['filter']" var="f"><label><input type="checkbox" name="idxfilter" value="<s:property value="#f.id"/>" <s:if test="data.idxfilter.{? #this.filterid.id == #f.id}.size > 0">checked</s:if>/><s:property value="#f.name"/></label> </s:iterator>
order: <input name="idxfilterindex" value="<s:iterator value="data.idxfilter" status="st"><s:property value="filterid.id"/>=<s:property value="sortindex"/><s:if test="!#st.last">,</s:if></s:iterator>"/></td></tr>
</table>
