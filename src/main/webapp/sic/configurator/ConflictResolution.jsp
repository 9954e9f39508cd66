<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.apps.configurator.*,com.selnolia.api.appservices.rulesEngine.IListType" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Conflict resolution";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String picks = picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Conflict resolution</h1>
<p class="model">Model: <%= h(model) %></p>
<p>Item: <%= h(request.getParameter("resolveitem")) %>, choice: <%= h(request.getParameter("constraintSelection")) %></p>
<% IModelBean mb = (IModelBean) request.getAttribute("modelBean");
   String rid = request.getParameter("resolveitem");
   IListType domain = (mb != null && rid != null && mb.getObject(Integer.parseInt(rid)) != null)
       ? mb.getObject(Integer.parseInt(rid)).getProperties().getList("_recommendationDomain") : null;
   if (domain != null) { %>
<h2>Domain after the resolution</h2>
<table class="domain" border="1"><tr><th>Item</th><th>Quantity</th></tr>
<% for (Object n : domain.getValues()) { IItemBean it = mb.getObject(String.valueOf(n));
     if (it == null) continue;
     // the domain item's quantity after the resolution replaces its pick
     picks = picks.replaceAll("&" + it.getId() + "=[^&]*", "") + (it.getQuantity() > 0 ? "&" + it.getId() + "=" + it.getQuantity() : ""); %>
<tr><td><%= h(n) %></td><td><%= it.getQuantity() %></td></tr>
<% } %></table>
<% } %>
<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h("configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picks) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
