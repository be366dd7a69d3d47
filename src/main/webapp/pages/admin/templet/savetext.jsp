<%@ include file="edit.jsp"%>
