<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Upgrade";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Upgrade</h1>
<p class="model">Model: <%= h(model) %></p>
<h2>Changed items</h2>
<%= lineItemsTable(request.getAttribute("difitems"), null) %>
<h2>Upgrade XML</h2>
<pre class="upgradexml"><%= h(request.getAttribute("upgradexml")) %></pre>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
