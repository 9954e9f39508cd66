<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Conflict resolution";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Conflict resolution</h1>
<p class="model">Model: <%= h(model) %></p>
<p>Item: <%= h(request.getParameter("resolveitem")) %>, choice: <%= h(request.getParameter("constraintSelection")) %></p>
<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
