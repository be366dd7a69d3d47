<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Administration</title></head>
<body>
<h1>Administration</h1>
<p>Signed in as <b id="user"><s:property value="user.username"/></b>.
  <a href="<s:url value="/changePassword.rv"/>">Change password</a> |
  <a href="<s:url value="/logout.rv"/>">Sign out</a> |
  <a href="<s:url value="/rivu/index.rv"/>">Search</a></p>
<h2>Users and access</h2>
<ul>
  <li><a href="<s:url value="/admin/user/list.rv"/>">Users</a> (<a href="<s:url value="/admin/user/viewLoginUser.rv"/>">signed in</a>)</li>
  <li><a href="<s:url value="/admin/rules/list.rv"/>">Roles</a></li>
  <li><a href="<s:url value="/admin/blacklist/list.rv"/>">Blacklist</a></li>
  <li><a href="<s:url value="/admin/secure/list.rv"/>">Security configurations</a></li>
  <li><a href="<s:url value="/admin/permission/list.rv"/>">Permission tree</a></li>
</ul>
<h2>Index</h2>
<ul>
  <li><a href="<s:url value="/admin/datatype/list.rv"/>">Data types</a></li>
  <li><a href="<s:url value="/admin/indexfield/list.rv"/>">Index fields</a></li>
  <li><a href="<s:url value="/admin/solr/list.rv"/>">Schema export and import</a></li>
  <li><a href="<s:url value="/admin/solr/searchsetting.rv"/>">Search settings</a></li>
  <li><a href="<s:url value="/admin/mimetype/list.rv"/>">MIME types and metadata</a></li>
  <li><a href="<s:url value="/admin/category/list.rv"/>">Categories and facets</a></li>
  <li><a href="<s:url value="/admin/templet/list.rv"/>">Result templates</a></li>
  <li><a href="<s:url value="/admin/extension/list.rv"/>">Extension points</a></li>
  <li><a href="<s:url value="/admin/indexview/list.rv"/>">Index browser</a></li>
  <li><a href="<s:url value="/admin/recom/list.rv"/>">Recommendations</a></li>
  <li><a href="<s:url value="/admin/loganalyzer/analyzer.rv"/>">Search log analysis</a></li>
</ul>
<h2>Crawling</h2>
<ul>
  <li><a href="<s:url value="/admin/crawl/crawl.rv"/>">Crawl control</a></li>
  <li><a href="<s:url value="/admin/localfile/list.rv"/>">Local folders</a></li>
  <li><a href="<s:url value="/admin/database/list.rv"/>">Databases</a> and <a href="<s:url value="/admin/table/list.rv"/>">tables</a></li>
  <li><a href="<s:url value="/admin/ftp/list.rv"/>">FTP</a></li>
  <li><a href="<s:url value="/admin/pop3/list.rv"/>">POP3</a></li>
  <li><a href="<s:url value="/admin/netfile/list.rv"/>">Network shares</a></li>
  <li>Plugin tasks:
    <s:iterator value="extensionPoints" var="ep"><s:if test="#ep.extensiontype == 'task'">
      <a href="<s:url value="/admin/crawltask/list.rv"><s:param name="plugin.id" value="#ep.id"/></s:url>"><s:property value="#ep.name"/></a>
    </s:if></s:iterator></li>
  <li><a href="<s:url value="/admin/configureparam/list.rv"/>">Crawl parameters</a></li>
  <li><a href="<s:url value="/admin/taskplan/list.rv"/>">Task plans</a></li>
</ul>
<h2>Site</h2>
<ul>
  <li><a href="<s:url value="/admin/rivusite/list.rv"/>">Site settings</a> (<a href="<s:url value="/admin/rivusite/geticon.rv"/>">icons</a>)</li>
  <li><a href="<s:url value="/admin/license/list.rv"/>">Licence</a></li>
  <li><a href="<s:url value="/admin/project/list.rv"/>">Themes</a></li>
  <li><a href="<s:url value="/admin/logicdatabase/list.rv"/>">Logic databases</a> (<a href="<s:url value="/admin/logicdatabasecategory/list.rv"/>">by category</a>)</li>
</ul>
</body>
</html>
