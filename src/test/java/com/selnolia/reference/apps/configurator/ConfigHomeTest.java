/*
 * Requests the configurator home page from the shared webapp over HTTP and checks that it answers
 * 200 and names both sample models, the desktop and the laptop.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigHomeTest {

  private static WebAppServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = WebAppServer.shared();
  }

  @Test
  void homePageListsTheSampleModels() throws Exception {
    WebAppServer.Response response = server.get("/sic/configHome.action");
    // The body is passed as the failure message, so a wrong status shows the page that came back.
    assertEquals(200, response.status, response.body);
    assertTrue(response.body.contains("MXDS-7500"), response.body);
    assertTrue(response.body.contains("MXLT-300"), response.body);
  }
}
