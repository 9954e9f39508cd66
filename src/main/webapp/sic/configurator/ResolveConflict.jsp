<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Resolve conflict";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Resolve conflict</h1>
<p class="model">Model: <%= h(model) %></p>
<p>Item: <%= h(request.getParameter("resolveitem")) %></p>
<h2>Domain</h2>
<ul class="domain">
<% for (Object m : list(request.getAttribute("_recommendationDomain"))) { %><li><%= h(m) %></li>
<% } %>
</ul>
<h2>Recommendations</h2>
<ol class="recommendations">
<% int index = 0;
   for (Object r : list(request.getAttribute("_recommendations"))) {
     String choose = "conflictResolution.action?model=" + u(model) + "&configCacheId=" + u(configCacheId)
         + "&resolveitem=" + u(request.getParameter("resolveitem")) + "&constraintSelection=" + index++ + picksQuery(request); %><li><a href="<%= h(choose) %>"><%= h(r) %></a></li>
<% } %>
</ol>
<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
