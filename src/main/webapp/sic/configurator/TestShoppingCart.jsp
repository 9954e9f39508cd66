<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Test shopping cart";
  Map<?, ?> arrModel = (Map<?, ?>) request.getAttribute("arrModel");
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Test shopping cart</h1>
<h2>Cart</h2>
<%= lineItemsTable(request.getAttribute("items"), request.getAttribute("depths")) %>
<% if (!list(request.getAttribute("messages")).isEmpty()) { %>
<h2>Messages</h2>
<%= messageList(request.getAttribute("messages")) %>
<% } %>
<h2>Models</h2>
<ul class="models">
<% if (arrModel != null) for (Map.Entry<?, ?> e : arrModel.entrySet()) { %>
<li><a href="<%= h("configurator.action?model=" + u(e.getValue())) %>"><%= h(e.getKey()) %></a></li>
<% } %>
</ul>
<form method="post" action="testShoppingCart.action">
<p>ConfiguratorBOM XML:<br><textarea name="ConfigXML" rows="8" cols="100"></textarea></p>
<p><input type="submit" value="Add to cart"></p>
</form>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
