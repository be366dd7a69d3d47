<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="s" uri="/struts-tags"%>
<html>
<head><title>Facets</title></head>
<body>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Facets of the category <s:property value="data.name"/></h1>
<s:if test="actionName == 'saveFacet'"><p id="saved">Saved.</p></s:if>
<p>Each facet is written as name or name::label, separated by commas.</p>
<form action="saveFacet.rv" method="post">
<input type="hidden" name="data.id" value="<s:property value="data.id"/>"/>
<table>
<tr><td>Field facets</td><td><input name="data.facetfield" value="<s:property value="data.facetfield"/>" size="60"/><br/>fields: <s:iterator value="facetfieldList"><s:property/> </s:iterator></td></tr>
<tr><td>Query facets</td><td><input name="data.facetquery" value="<s:property value="data.facetquery"/>" size="60"/><br/>queries: <s:iterator value="facetqueryList"><s:property/> </s:iterator></td></tr>
<tr><td>Date facets</td><td><input name="data.facetdate" value="<s:property value="data.facetdate"/>" size="60"/><br/>fields: <s:iterator value="facetdateList"><s:property/> </s:iterator></td></tr>
</table>
<input type="submit" value="Save"/> <a href="list.rv">Back</a>
</form>
</body>
</html>
