<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.apps.configurator.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  IModelBean modelBean = (IModelBean) request.getAttribute("modelBean");
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String modelTitle = modelBean != null ? modelBean.getFullName() : String.valueOf(model);
  String pageTitle = "Configure " + modelTitle + " step by step";
  // help me decide reads the configuration from the model cache, which only an XML punch-in fills
  boolean cached = ModelCacheFactory.get((String) configCacheId, (String) model) != null;
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1><%= h(modelTitle) %></h1>
<p class="model">Model: <%= h(model) %></p>
<ol class="steps">
<% for (Object c : list(request.getAttribute("controls"))) {
     if (!(c instanceof IOptionClassBean)) continue;
     IOptionClassBean oc = (IOptionClassBean) c;
     String href = "helpMeDecide.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + "&ocName=" + u(oc.getFullName()); %>
<li><%= h(oc.getFullName()) %> <%= h(prop(oc, "getDescription")) %><% if (cached) { %> - <a href="<%= h(href) %>">Help me decide</a><% } %>
<ul>
<% for (Object child : list(oc.getChildren())) {
     if (!(child instanceof IItemBean)) continue;
     IItemBean item = (IItemBean) child; %>
<li><%= h(prop(item, "getDescription")) %> <small><%= h(item.getFullName()) %></small><%= item.getQuantity() > 0 ? " (selected: " + item.getQuantity() + ")" : "" %></li>
<% } %>
</ul></li>
<% } %>
</ol>
<p class="total">Total price: <b><%= h(money(request.getAttribute("totalPrice"))) %></b></p>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
