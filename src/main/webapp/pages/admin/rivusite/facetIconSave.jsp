<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Facet icons</h1>
<p>Facet icons are picked from the <a href="geticon.rv?width=16&amp;range=16">uploaded icons</a>.</p>
