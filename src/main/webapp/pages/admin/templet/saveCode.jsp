<%@ include file="code.jsp"%>
