<%@ taglib prefix="s" uri="/struts-tags"%>
<p><a href="<s:url value="/redirect.rv"/>">Administration</a> | <a href="<s:url value="/logout.rv"/>">Sign out</a></p>
<p id="msg" style="color:green"><s:property value="msg"/></p>
