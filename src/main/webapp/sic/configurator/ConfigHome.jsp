<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.text.SimpleDateFormat,com.selnolia.api.appservices.configuredItem.IConfigurationDetail,com.selnolia.api.apps.appUtils.util.ConfiguratorDateFormatter" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Configurator home";
  Map<?, ?> modelsMap = (Map<?, ?>) request.getAttribute("modelsMap");
  Map<?, ?> modelNames = (Map<?, ?>) request.getAttribute("modelNames");
  Map<?, ?> savedConfigs = (Map<?, ?>) request.getAttribute("savedConfigs");
  Object configCacheId = request.getAttribute("configCacheId");
  String datePattern = null;
  try {
    datePattern = ConfiguratorDateFormatter.getFourDigitYearLocaleDatePattern();
  } catch (RuntimeException e) {
    // no user preferences: fall back below
  }
  SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern == null || datePattern.length() == 0 ? "MM/dd/yyyy" : datePattern);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Configurator</h1>

<h2>Models</h2>
<% if (modelsMap == null || modelsMap.isEmpty()) { %>
<p class="none">No models found.</p>
<% } else { %>
<table class="models" border="1">
<tr><th>Model</th><th>Path</th></tr>
<% for (Map.Entry<?, ?> e : modelsMap.entrySet()) {
     Object path = e.getKey();
     Object decoded = modelNames == null ? null : modelNames.get(path);
     String href = "configurator.action?model=" + u(path) + "&configCacheId=" + u(configCacheId); %>
<tr><td><a href="<%= h(href) %>"><%= h(e.getValue()) %></a></td><td><%= h(decoded != null ? decoded : path) %></td></tr>
<% } %>
</table>
<% } %>

<h2>Saved configurations</h2>
<% if (savedConfigs == null || savedConfigs.isEmpty()) { %>
<p class="none">No saved configurations.</p>
<% } else { %>
<table class="configurations" border="1">
<tr><th>Key</th><th>SKU</th><th>Type</th><th>Created</th><th>Updated</th></tr>
<% for (Object o : savedConfigs.values()) {
     IConfigurationDetail d = (IConfigurationDetail) o;
     String href = "configurator.action?configurationKey=" + u(d.getKey()); %>
<tr><td><a href="<%= h(href) %>"><%= h(d.getKey()) %></a></td><td><%= h(d.getSKU()) %></td><td><%= h(d.getType()) %></td>
<td><%= d.getCreateData() == null ? "" : h(dateFormat.format(d.getCreateData())) %></td>
<td><%= d.getUpdateData() == null ? "" : h(dateFormat.format(d.getUpdateData())) %></td></tr>
<% } %>
</table>
<% } %>

<p><a href="testShoppingCart.action">Test shopping cart</a> | <a href="configuratorStatus.action">Configurator status</a></p>
</body>
</html>
