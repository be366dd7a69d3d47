<p>Name <input name="data.taskname" value="<s:property value="data.taskname"/>"/>
 Driver <select name="data.driverclazz"><s:iterator value="pluginMap['jdbc']"><option value="<s:property value="id"/>" <s:if test="data.driverclazz == id">selected</s:if>><s:property value="name"/> (<s:property value="parameters"/>)</option></s:iterator></select></p>
<p>URL <input name="data.databaseurl" size="60" value="<s:property value="data.databaseurl"/>"/></p>
<p>Account <input name="data.account" value="<s:property value="data.account"/>"/>
 Password <input type="password" name="data.password" value="<s:property value="data.password"/>"/></p>
