<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.apps.configurator.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // HelpMeDecideAction: control (the option class), controlBehavior, model
  Object control = request.getAttribute("control");
  Object behavior = request.getAttribute("controlBehavior");
  Object model = request.getAttribute("model");
  String pageTitle = "Help me decide";
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Help me decide</h1>
<p class="model">Model: <%= h(model) %></p>
<% if (control instanceof IOptionClassBean) {
     IOptionClassBean oc = (IOptionClassBean) control; %>
<h2><%= h(oc.getFullName()) %> <%= h(prop(oc, "getDescription")) %></h2>
<p class="behavior">Control: <%= h(oc.getControlName()) %>, behaviour: <b><%= h(behavior) %></b></p>
<ul>
<% for (Object child : list(oc.getChildren())) {
     if (!(child instanceof IItemBean)) continue;
     IItemBean item = (IItemBean) child; %>
<li><%= item.getId() %>: <%= h(prop(item, "getDescription")) %> <small><%= h(item.getFullName()) %></small> <%= h(money(prop(item, "getPrice"))) %><%= item.getQuantity() > 0 ? " (selected: " + item.getQuantity() + ")" : "" %></li>
<% } %>
</ul>
<% } else { %>
<p class="none">No option class to show (the configuration is not in the cache, or no ocName was given).</p>
<% } %>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
