<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Configurator status";
  Object status = request.getAttribute("status");
  List<Object> entries = list(status);
  if (entries.isEmpty()) entries = list(prop(status, "getProperties", "getAll", "getList", "values"));
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Configurator status</h1>
<% if (!entries.isEmpty()) { %>
<%= propsTable(entries) %>
<% } else { %>
<pre class="status"><%= h(status) %></pre>
<% } %>
<p><a href="configuratorStatus.action?clear=true">Clear</a> | <a href="configuratorStatus.action?clearAll=true">Clear all</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
