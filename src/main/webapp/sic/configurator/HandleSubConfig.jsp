<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Sub-configuration";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Sub-configuration</h1>
<p class="model">Model: <%= h(model) %></p>
<p>Sub-model: <%= h(request.getParameter("SubModel")) %><% if (request.getAttribute("configurationKey") != null) { %>, configuration key <%= h(request.getAttribute("configurationKey")) %><% } %></p>
<h2>Input properties passed to the sub-model</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
