<%@ include file="geticon.jsp"%>
