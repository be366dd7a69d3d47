<%@ include file="add.jsp"%>
