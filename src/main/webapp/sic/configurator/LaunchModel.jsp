<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Maintenance model";
  Object maintModelName = request.getAttribute("maintModelName");
  Object maintXml = request.getAttribute("MaintConfigXML");
  String model = request.getParameter("Model");
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Maintenance model</h1>
<% if (maintXml != null) { %>
<h2>Maintenance configuration</h2>
<pre class="maintConfigXML"><%= h(maintXml) %></pre>
<% } else { %>
<p class="model">Model: <%= h(maintModelName) %></p>
<form method="post" action="launchModel.action">
<input type="hidden" name="selectState" value="on">
<p>Model: <input type="text" name="Model" size="50" value="<%= h(model != null ? model : maintModelName) %>"></p>
<p>Order BOM (ConfigXML):<br><textarea name="ConfigXML" rows="10" cols="100"><%= h(request.getParameter("ConfigXML")) %></textarea></p>
<p><input type="submit" value="Build maintenance BOM"></p>
</form>
<% } %>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
