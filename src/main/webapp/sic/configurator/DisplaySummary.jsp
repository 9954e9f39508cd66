<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Configuration summary";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Configuration summary</h1>
<p class="model">Model: <%= h(model) %></p>
<%= lineItemsTable(request.getAttribute("lineitems"), null) %>
<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
