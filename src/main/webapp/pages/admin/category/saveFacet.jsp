<%@ include file="editFacet.jsp"%>
