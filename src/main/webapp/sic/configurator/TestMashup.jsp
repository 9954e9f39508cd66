<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Test mashup";
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Mashup <%= h(request.getAttribute("mashupId")) %></h1>
<pre class="output"><%= h(request.getAttribute("outputElementString")) %></pre>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
