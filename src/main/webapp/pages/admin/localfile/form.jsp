<p>Name <input name="data.taskname" value="<s:property value="data.taskname"/>"/></p>
<p>Folder or file <input name="data.filepath" size="60" value="<s:property value="data.filepath"/>"/></p>
<p>File types (e.g. txt,html,pdf or all) <input name="data.doctype" value="<s:property value="data.doctype"/>"/></p>
<p><label><input type="checkbox" name="data.subdir" value="1" <s:if test='data.subdir == "1"'>checked</s:if>/> sub-folders</label></p>
<p>Plan <select name="data.taskplan"><option value="">none</option>
  <s:iterator value="taskPlanList" var="tp"><option value="<s:property value="#tp.id"/>" <s:if test="data.taskplan == #tp.id">selected</s:if>><s:property value="#tp.name"/> (<s:property value="#tp.crondstr"/>)</option></s:iterator></select>
 Crawl parameters <select name="data.configure"><option value="">default</option>
  <s:iterator value="paramList" var="cp"><option value="<s:property value="#cp.id"/>" <s:if test="data.configure == #cp.id">selected</s:if>><s:property value="#cp.name"/></option></s:iterator></select>
 Security <select name="data.secureconf"><option value="">none</option>
  <s:iterator value="secureConfigure" var="sc"><option value="<s:property value="#sc.id"/>" <s:if test="data.secureconf == #sc.id">selected</s:if>><s:property value="#sc.name"/></option></s:iterator></select></p>
