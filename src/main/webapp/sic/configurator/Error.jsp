<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  String pageTitle = "Error";
%><%@ include file="/WEB-INF/jspf/head.jspf" %>
<body>
<h1>Error</h1>
<p class="error">The request could not be carried out.</p>
<p><a href="configHome.action">Home</a></p>
</body>
</html>
