<p>Name <input name="data.taskname" value="<s:property value="data.taskname"/>"/></p>
<p>Shared folder (smb://host/share/folder/ or //host/share/folder/) <input name="data.filepath" size="60" value="<s:property value="data.filepath"/>"/></p>
<p>Account <input name="data.account" value="<s:property value="data.account"/>"/>
 Password <input type="password" name="data.password" value="<s:property value="data.password"/>"/></p>
<p>Plan <select name="data.taskplan"><option value="">none</option>
  <s:iterator value="taskPlanList" var="tp"><option value="<s:property value="#tp.id"/>" <s:if test="data.taskplan == #tp.id">selected</s:if>><s:property value="#tp.name"/> (<s:property value="#tp.crondstr"/>)</option></s:iterator></select>
 Crawl parameters <select name="data.configure"><option value="">default</option>
  <s:iterator value="paramList" var="cp"><option value="<s:property value="#cp.id"/>" <s:if test="data.configure == #cp.id">selected</s:if>><s:property value="#cp.name"/></option></s:iterator></select>
 Security <select name="data.secureconf"><option value="">none</option>
  <s:iterator value="secureConfigure" var="sc"><option value="<s:property value="#sc.id"/>" <s:if test="data.secureconf == #sc.id">selected</s:if>><s:property value="#sc.name"/></option></s:iterator></select></p>
