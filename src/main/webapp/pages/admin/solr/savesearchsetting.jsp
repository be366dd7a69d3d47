<%@ include file="searchsetting.jsp"%>
