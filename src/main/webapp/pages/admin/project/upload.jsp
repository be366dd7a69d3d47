<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<h1>Theme upload</h1>
<p><a href="list.rv">Themes</a></p>
