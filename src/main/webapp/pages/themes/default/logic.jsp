<%-- The results of a search in a logic database (ld.id) look like any other search. --%>
<%@ include file="search.jsp"%>
