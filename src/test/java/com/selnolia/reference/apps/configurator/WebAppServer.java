package com.selnolia.reference.apps.configurator;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the real webapp (src/main/webapp, classes from the test class path, i.e. target/classes and
 * the dependencies) in embedded Jetty on a free port, and speaks HTTP to it keeping the session cookie.
 */
public final class WebAppServer implements AutoCloseable {

  /** A response: status code and body. */
  public static final class Response {
    public final int status;
    public final String body;

    Response(int status, String body) {
      this.status = status;
      this.body = body;
    }

    @Override
    public String toString() {
      return status + "\n" + body;
    }
  }

  private final Server server;
  private final URI base;
  private final HttpClient client;

  private WebAppServer(Server server, URI base) {
    this.server = server;
    this.base = base;
    // Accepting every cookie keeps the session cookie, so successive requests of one client share
    // a server session.
    this.client = HttpClient.newBuilder()
        .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(Duration.ofSeconds(10))
        .build();
  }

  /**
   * Set only inside the synchronized shared(), so parallel tests get one server.
   */
  private static WebAppServer shared;

  /** The webapp started once for all the tests of this run. */
  public static synchronized WebAppServer shared() throws Exception {
    if (shared == null) {
      shared = start();
    }
    return shared;
  }

  public static WebAppServer start() throws Exception {
    // basedir when the build sets it, else the working directory; the webapp folder and the temp
    // folder are resolved against it.
    File basedir = new File(System.getProperty("basedir", "."));
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // Bound to the loopback address only.
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; the one actually bound is read after start.
    connector.setPort(0);
    server.addConnector(connector);

    WebAppContext webapp = new WebAppContext();
    webapp.setContextPath("/");
    webapp.setResourceBase(new File(basedir, "src/main/webapp").getAbsolutePath());
    // Classes are taken from the test class path first, so the webapp and the tests share the same
    // classes and their static state.
    webapp.setParentLoaderPriority(true);
    webapp.setTempDirectory(new File(basedir, "target/jetty-test"));
    // container jars scanned for TLDs and web fragments: the JSP engine's and Struts' (struts-tags)
    webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
        ".*/apache-jsp-[^/]*\\.jar$|.*/struts2-core-[^/]*\\.jar$");
    // sets up the JSP engine (its ServletContainerInitializer)
    webapp.addConfiguration(new AnnotationConfiguration());
    // A webapp that fails at startup makes server.start() throw, instead of the server starting
    // and answering 503.
    webapp.setThrowUnavailableOnStartupException(true);
    server.setHandler(webapp);
    server.start();
    // getLocalPort gives the bound port only once the server has started.
    return new WebAppServer(server, URI.create("http://127.0.0.1:" + connector.getLocalPort()));
  }

  /** A client of the same webapp with a session of its own. */
  public WebAppServer newSession() {
    // A new client has a new cookie manager, hence a new session. Closing either client stops the
    // one server under both.
    return new WebAppServer(server, base);
  }

  /** GETs the path (with its query) and answers the status and body; redirects are followed. */
  public Response get(String pathAndQuery) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(base.resolve(pathAndQuery))
        .timeout(Duration.ofSeconds(60))
        .GET()
        .build();
    // Error statuses do not throw; they come back in the Response for the test to check.
    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
    return new Response(response.statusCode(), response.body());
  }

  /** POSTs the form fields (name, value, name, value ...) and answers the status and body. */
  public Response post(String path, String... fields) throws Exception {
    StringBuilder form = new StringBuilder();
    // A trailing name without a value is dropped.
    for (int i = 0; i + 1 < fields.length; i += 2) {
      if (form.length() > 0) {
        form.append('&');
      }
      form.append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8)).append('=')
          .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
    }
    HttpRequest request = HttpRequest.newBuilder(base.resolve(path))
        .timeout(Duration.ofSeconds(60))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
        .build();
    HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
    return new Response(response.statusCode(), response.body());
  }

  public URI getBaseUri() {
    return base;
  }

  @Override
  public void close() throws Exception {
    // Stops the server for every client built on it, and shared() keeps handing out the stopped
    // instance.
    server.stop();
  }
}
