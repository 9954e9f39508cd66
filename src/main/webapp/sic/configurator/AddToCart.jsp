<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Added to cart";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Added to cart</h1>
<p class="model">Model: <%= h(model) %></p>
<% Object key = request.getAttribute("configurationKey"); %>
<% if (key != null) { %>
<p class="configurationKey">Configuration key: <b><%= h(key) %></b> (<a href="<%= h("configurator.action?configurationKey=" + u(key)) %>">reopen</a>)</p>
<% } else { %>
<p class="none">The configuration was not saved (add configurationKey=-1 and DEBUG=true to save it).</p>
<% } %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
