<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Site settings</h1>
<form action="setting.rv" method="post">
Index folder <input name="rivu.searchindex" size="60" value="<s:property value="rivu.searchindex"/>"/> (a change takes effect after a restart)<br/>
Unique key field <input name="data.uniquekey" value="<s:property value="data.uniquekey"/>"/><br/>
Database rows a page <input name="data.cacherec" value="<s:property value="data.cacherec"/>"/><br/>
<input type="submit" value="Save"/>
</form>
<h2>Mail</h2>
<form action="setmail.rv" method="post">
SMTP server <input name="data.smtpserver" value="<s:property value="data.smtpserver"/>"/><br/>
SMTP user <input name="data.smtpuser" value="<s:property value="data.smtpuser"/>"/><br/>
SMTP password <input type="password" name="data.smtppassword" value="<s:property value="data.smtppassword"/>"/><br/>
Sender address <input name="data.mailfrom" value="<s:property value="data.mailfrom"/>"/><br/>
<input type="submit" value="Send a test mail and save"/>
</form>
<h2>Cluster</h2>
<p>Group id: <span id="groupid"><s:property value="data.groupid"/></span>, node id: <s:property value="data.userid"/>, this node is <s:if test="server">the server</s:if><s:else>a node</s:else>.</p>
<form action="cluster.rv" method="post">
Mode <select name="rivu.groupid"><s:iterator value="clusterList"><option value="<s:property value="id"/>"<s:if test="id == data.groupid"> selected</s:if>><s:property value="name"/></option></s:iterator></select>
<input type="submit" value="Set"/>
</form>
<h2>Icons</h2>
<p><a href="geticon.rv?width=16&amp;range=16">Icons</a> | <a href="facetIcon.rv">Facet icons</a></p>
