<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  Object model = request.getParameter("model") != null ? request.getParameter("model") : request.getParameter("Model");
  String pageTitle = "Model not found";
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Model not found</h1>
<p class="error">The model <b><%= h(model) %></b> was not found or could not be compiled.</p>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
