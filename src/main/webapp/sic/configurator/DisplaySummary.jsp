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
<%
  // the lines with a SKU, priced by the server (getItemPrices)
  ArrayList<com.selnolia.api.apps.configurator.IAssociatedProductStruct> priced = new ArrayList<>();
  for (Object o : list(request.getAttribute("lineitems"))) {
    com.selnolia.api.appservices.configuredItem.ILineItem li = (com.selnolia.api.appservices.configuredItem.ILineItem) o;
    if (li.getSku() != null && li.getSku().length() > 0)
      priced.add(new com.selnolia.apps.configurator.AssociatedProductStruct(li.getSku(), li.getQuantity(), "EACH",
          li.getPrice() == null ? 0.0 : li.getPrice().doubleValue(), priced.size()));
  }
  com.selnolia.api.apps.configurator.IPricingSummary ps = new com.selnolia.apps.configurator.ConfigXAPIServiceHelper()
      .getItemPrices(com.obbenor.ui.web.framework.utils.SCUIContextHelper.getUIContext(request, response), priced);
  if (ps != null) { %>
<table class="pricingSummary">
<tr><td>Start price</td><td class="startPrice"><%= h(money(ps.getStartPrice())) %></td></tr>
<tr><td>Discount</td><td class="discount"><%= h(money(ps.getDiscount())) %></td></tr>
<tr><td>Subtotal</td><td class="subTotal"><%= h(money(ps.getSubTotal())) %></td></tr>
</table>
<% } %>
<h2>Properties</h2>
<%= propsTable(request.getAttribute("properties")) %>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
