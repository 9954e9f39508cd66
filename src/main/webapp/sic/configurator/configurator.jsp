<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.apps.configurator.*,com.selnolia.api.appservices.rulesEngine.IState" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Attributes put by ConfiguratorController.initializeConfiguration
  IModelBean modelBean = (IModelBean) request.getAttribute("modelBean");
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  Object debug = request.getParameter("DEBUG");
  IState ruleEngineState = (IState) request.getAttribute("ruleEngineState");
  List<Object> controls = list(request.getAttribute("controls"));
  String modelTitle = modelBean != null ? modelBean.getFullName() : String.valueOf(model);
  String pageTitle = "Configure " + modelTitle;

  // the current picks, repeated on the links to the other actions
  StringBuilder picks = new StringBuilder();
  for (Object c : controls) {
    if (!(c instanceof IOptionClassBean)) continue;
    for (Object child : list(((IOptionClassBean) c).getChildren())) {
      if (child instanceof IOptionClassBean || !(child instanceof IItemBean)) continue;
      IItemBean item = (IItemBean) child;
      if (item.getQuantity() > 0) picks.append('&').append(item.getId()).append('=').append(item.getQuantity());
      String uev = request.getParameter("uev" + item.getId());
      if (uev != null && uev.length() > 0) picks.append("&uev").append(item.getId()).append('=').append(u(uev));
    }
  }
  String base = "model=" + u(model) + "&configCacheId=" + u(configCacheId);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body class="<%= h(request.getAttribute("pageBackground")) %>">
<h1><%= h(modelTitle) %></h1>
<p class="model">Model: <%= h(model) %></p>

<% Object pickerrs = request.getAttribute("pickerrs");
   if (pickerrs != null && !list(pickerrs).isEmpty()) { %>
<h2>Pick errors</h2>
<%= lineItemsTable(pickerrs, null) %>
<% } %>
<% Object messages = prop(ruleEngineState, "getMessages");
   if (!list(messages).isEmpty()) { %>
<h2>Messages</h2>
<%= messageList(messages) %>
<% } %>

<%
  // option classes grouped by tab (tab name -> its option classes); all in one group when there are no tabs
  Map<Object, List<Object>> groups = new LinkedHashMap<Object, List<Object>>();
  Object tabMap = request.getAttribute("tabMap");
  for (Object tab : list(request.getAttribute("tabs"))) {
    Object inTab = tabMap instanceof Map ? ((Map<?, ?>) tabMap).get(tab) : null;
    if (inTab != null) groups.put(tab, list(inTab));
  }
  if (groups.isEmpty()) groups.put("", controls);
%>
<form method="post" action="configurator.action">
<input type="hidden" name="model" value="<%= h(model) %>">
<input type="hidden" name="configCacheId" value="<%= h(configCacheId) %>">
<% if (debug != null) { %><input type="hidden" name="DEBUG" value="<%= h(debug) %>"><% } %>
<% for (Map.Entry<Object, List<Object>> group : groups.entrySet()) {
     if (String.valueOf(group.getKey()).length() > 0) { %>
<h2 class="tab"><%= h(group.getKey()) %></h2>
<%   }
     for (Object c : group.getValue()) {
     if (!(c instanceof IOptionClassBean)) continue;
     IOptionClassBean oc = (IOptionClassBean) c; %>
<fieldset class="optionClass">
<legend><%= h(oc.getFullName()) %> <%= h(prop(oc, "getDescription")) %>
 <small>(<%= h(oc.getControlName()) %><%= oc.getIsSingleSelect() ? ", choose one" : "" %>)</small>
<% String subModel = oc.getStringProperty("CONFIG: SUBMODEL NAME");
   if (subModel != null) { %> <a href="<%= h("handleSubConfig.action?" + base + "&SubModel=" + u(subModel) + picks) %>">Sub-configuration</a><% } %></legend>
<table border="1">
<tr><th>Id</th><th>Item</th><th>Quantity</th><th>Value</th><th>Price</th></tr>
<% for (Object child : list(oc.getChildren())) {
     if (!(child instanceof IItemBean)) continue;
     IItemBean item = (IItemBean) child;
     if (item instanceof IOptionClassBean) { %>
<tr><td><%= item.getId() %></td><td colspan="4">see <%= h(item.getFullName()) %></td></tr>
<%     continue;
     }
     if (Boolean.FALSE.equals(prop(item, "getIsVisible"))) continue;
     String id = Integer.toString(item.getId());
     String uev = request.getParameter("uev" + id); %>
<tr>
<td><%= h(id) %></td>
<td><%= h(prop(item, "getDescription")) %> <small><%= h(item.getFullName()) %></small>
<% if (item.getProperties().exist("_recommendationCount")) { %> <a href="<%= h("resolveConflict.action?" + base + "&resolveitem=" + id + picks) %>">Resolve</a><% } %></td>
<td><input type="text" size="3" name="<%= h(id) %>" value="<%= item.getQuantity() > 0 ? Integer.toString(item.getQuantity()) : "" %>"></td>
<td><input type="text" size="10" name="uev<%= h(id) %>" value="<%= h(uev) %>"></td>
<td class="price"><%= h(money(prop(item, "getPrice"))) %></td>
</tr>
<% } %>
</table>
</fieldset>
<% } } %>
<p><input type="submit" value="Update"></p>
</form>

<p class="total">Total price: <b><%= h(money(request.getAttribute("totalPrice"))) %></b></p>
<p class="leadTime">Lead time: <%= h(request.getAttribute("totalLeadTime")) %></p>

<p class="links">
<a href="<%= h("displaySummary.action?" + base + picks) %>">Summary</a> |
<a href="<%= h("addToCart.action?" + base + "&configurationKey=-1&DEBUG=true" + picks) %>">Add to cart</a> |
<a href="<%= h("configurator.action?" + base + "&DEBUG=true" + picks) %>">Debug</a> |
<a href="<%= h("showRuleTrace.action?" + base + picks) %>">Rule trace</a> |
<% if (request.getAttribute("modeldepth") instanceof Integer && (Integer) request.getAttribute("modeldepth") > 0) {
     StringBuilder parent = new StringBuilder();
     for (String name : Collections.list(request.getParameterNames()))
       if (name.equals("modeldepth") || name.startsWith("proppool.")) parent.append('&').append(u(name)).append('=').append(u(request.getParameter(name))); %>
<a href="<%= h("subModelReturn.action?" + base + parent + picks) %>">Return from the sub-model</a> |<% } %>
<% if ("true".equals(request.getAttribute("upgrade"))) { %><a href="<%= h("performUpgrade.action?" + base + picks) %>">Upgrade</a> |<% } %>
<a href="configHome.action">Home</a>
<% Object returnURL = com.obbenor.ui.web.framework.utils.SCUIContextHelper.getUIContext(request, response).getTransactionDataMap().get("ReturnURL");
   if (returnURL != null) { %> | <a class="return" href="<%= h(returnURL) %>">Return</a><% } %>
</p>

<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<% if (ruleEngineState != null && ruleEngineState.getLog() != null && !ruleEngineState.getLog().isEmpty()) { %>
<h2>Rule firing log</h2>
<ol class="firingLog">
<% for (Object l : ruleEngineState.getLog()) { %><li><%= h(l) %></li>
<% } %>
</ol>
<% } %>
</body>
</html>
