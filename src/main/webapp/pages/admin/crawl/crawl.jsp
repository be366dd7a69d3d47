<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/pages/admin/header.jsp"%>
<html>
<head><title>Crawl control</title></head>
<body>
<h1>Crawl control</h1>
<p><a href="<s:url action="startAll"/>">Start all</a> | <a href="<s:url action="stopAll"/>">Stop all</a> |
  <a href="<s:url action="crawl"/>">Refresh</a></p>
<h2>Running jobs</h2>
<table border="1">
<tr><th>Task</th><th>Source</th><th>State</th><th>Progress</th><th></th></tr>
<s:iterator value="jobDetail" var="j">
<tr class="job"><td><s:property value="#j.name"/></td><td><s:property value="#j.source"/></td>
  <td><span class="comet" title="<s:property value="#j.crawltaskid"/>"><s:property value="#j.crawltask.taskstatus"/></span><s:if test="#j.pause"> paused</s:if></td>
  <td><s:property value="#j.report.status"/></td>
  <td><a href="<s:url action="pause"><s:param name="data.id" value="#j.id"/></s:url>">pause</a>
    <a href="<s:url action="resume"><s:param name="data.id" value="#j.id"/></s:url>">resume</a>
    <a href="<s:url action="stop"><s:param name="data.id" value="#j.id"/></s:url>">stop</a>
    <a href="<s:url action="rmAll"><s:param name="data.id" value="#j.id"/></s:url>">remove</a></td></tr>
</s:iterator>
</table>
<h2>History</h2>
<p><a href="<s:url action="clearcrawlhistory"/>">Clear history</a></p>
<table border="1">
<tr><th>Task</th><th>Source</th><th>Start</th><th>End</th><th>Result</th></tr>
<s:iterator value="dataList" var="h">
<tr class="history"><td><s:property value="#h.name"/></td><td><s:property value="#h.source"/></td><td><s:property value="#h.starttime"/></td>
  <td><s:property value="#h.endtime"/></td><td><s:property value="#h.status" escapeHtml="false"/></td></tr>
</s:iterator>
</table>
<script>
// Each running job's state (1 waiting, 2 running, 0 done, -1:message) from the comet servlet.
setInterval(function() {
  var spans = document.getElementsByClassName('comet');
  for (var i = 0; i < spans.length; i++) (function(span) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', '<s:url value="/comet"/>?t=' + encodeURIComponent(span.title));
    xhr.onload = function() { span.textContent = xhr.responseText; };
    xhr.send();
  })(spans[i]);
}, 2000);
</script>
</body>
</html>
