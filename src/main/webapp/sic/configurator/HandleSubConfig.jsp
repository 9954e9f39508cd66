<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.selnolia.api.appservices.rulesEngine.*" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Sub-configuration";
  Object model = request.getAttribute("Model");
  Object configCacheId = request.getAttribute("configCacheId");
  String back = "configurator.action?model=" + u(model) + "&configCacheId=" + u(configCacheId) + picksQuery(request);
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Sub-configuration</h1>
<p class="model">Model: <%= h(model) %></p>
<p>Sub-model: <%= h(request.getParameter("SubModel")) %><% if (request.getAttribute("configurationKey") != null) { %>, configuration key <%= h(request.getAttribute("configurationKey")) %><% } %></p>
<h2>Input properties passed to the sub-model</h2>
<%= propsTable(request.getAttribute("properties")) %>
<% // the input properties as ConfiguratorController.buildParentState reads them: proppool.<type>:<path>.<name>=<value>
   String[] types = {"string", "numeric", "list", "integer", null, null, "date"};
   StringBuilder configure = new StringBuilder("configurator.action?model=" + u(request.getParameter("SubModel")) + "&modeldepth=1");
   for (Object o : list(request.getAttribute("properties"))) {
     IPresStateEntry e = (IPresStateEntry) o;
     IProperty p = e.getProperty();
     if (p.getType() >= 0 && p.getType() < types.length && types[p.getType()] != null)
       configure.append("&proppool.").append(types[p.getType()]).append(':').append(u(e.getPath() + "." + p.getName())).append('=').append(u(p.getValue()));
   } %>
<p><a class="configureSubModel" href="<%= h(configure) %>">Configure the sub-model</a></p>
<p><a href="<%= h(back) %>">Back to the configuration</a> | <a href="configHome.action">Home</a></p>
</body>
</html>
