<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>Search log analysis</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Search log analysis</h1>
<%-- Times are written in the short date and long time form of the request's locale, which Struts reads back. --%>
<% com.opensymphony.xwork2.util.ValueStack stack = com.opensymphony.xwork2.ActionContext.getContext().getValueStack();
   java.text.DateFormat when = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.LONG, com.opensymphony.xwork2.ActionContext.getContext().getLocale()); %>
<form action="<s:url action="analyzer"/>" method="get">
  <p>Query <input type="text" name="q" value="<s:property value="q != null ? q : '*:*'"/>"/>
    from <input type="text" name="sd" value="<%= when.format(stack.findValue("sd")) %>"/> to <input type="text" name="td" value="<%= when.format(stack.findValue("td")) %>"/>
    category id <input type="text" name="ty" value="<s:property value="ty"/>"/></p>
  <p>Count by: <s:iterator value="{'keyword','user','type','day','mon','week','ip'}" var="fn"><label><input type="checkbox" name="facet" value="<s:property value="#fn"/>"
    <s:if test="facet != null && #fn in facet">checked</s:if>/> <s:property value="#fn"/></label> </s:iterator>
    at most <input type="text" name="limit" value="<s:property value="limit"/>" size="4"/> values from <input type="text" name="offset" value="<s:property value="offset"/>" size="4"/></p>
  <p><input type="submit" value="Analyse"/> (type: s = search, e = failed search, v = click)</p>
</form>
<s:iterator value="result.facetList.faceFieldList" var="fc"><h2><s:property value="#fc.label"/></h2>
<table border="1" class="facet"><s:iterator value="#fc.values" var="v"><tr><td><s:property value="#v.name"/></td><td><s:property value="#v.count"/></td></tr></s:iterator></table></s:iterator>
<h2>Entries</h2>
<table border="1"><tr><th>Time</th><th>User</th><th>Type</th><th>Keyword</th><th>Hits</th><th>ms</th><th>IP</th></tr>
<s:iterator value="result.docList" var="d"><tr><td><s:property value="#d.get('datetime')"/></td><td><s:property value="#d.get('user')"/></td><td><s:property value="#d.get('type')"/></td>
  <td><s:property value="#d.get('keyword')"/></td><td><s:property value="#d.get('numdocs')"/></td><td><s:property value="#d.get('times')"/></td><td><s:property value="#d.get('ip')"/></td></tr></s:iterator>
</table>
</body>
</html>
