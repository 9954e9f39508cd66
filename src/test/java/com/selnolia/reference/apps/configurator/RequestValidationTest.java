/*
 * Sends requests through the shared webapp's request-validation filter. Ordinary parameters and a
 * plain BOM pass with 200. Script markup is refused with 400 and a message naming the parameter,
 * wherever it sits: in a plain parameter, in an attribute inside a posted XML BOM, or in the query
 * of a URL given as a parameter value.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The request-validation filter in the running webapp, with the shipped rule files. */
class RequestValidationTest {

  /**
   * A one-line desktop BOM whose %s fills the Description attribute, so each test chooses the text
   * the filter has to inspect.
   */
  static final String BOM = "<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' errors='false'  containerOnly='false' Version='1.0'>"
      + "<LineItem SKU='MXDS-7500' Name='MXDS-7500' Description='%s' Quantity='1' CommerceItemKey='' Price='2135' leadTime='0.0'"
      + " ItemID='0' ItemKey='16301' Visible='true' RulePicked='false' /></ConfiguratorBOM>";

  private static WebAppServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = WebAppServer.shared();
  }

  @Test
  void normalRequestsPass() throws Exception {
    WebAppServer.Response r = server.get("/sic/configurator.action?model=Matrix/PCs/Desktops/MXDS_002D7500&2=1&6=1&uev7=hello");
    assertEquals(200, r.status, r.body);
    assertTrue(r.body.contains("MXDS-7500"), r.body);
    // With a harmless description the BOM goes through and its description appears on the cart
    // page.
    r = server.post("/sic/testShoppingCart.action", "configXML", String.format(BOM, "Matrix 7500 Desktop"));
    assertEquals(200, r.status, r.body);
    assertTrue(r.body.contains("Matrix 7500 Desktop"), r.body);
  }

  @Test
  void scriptIsRefusedWithTheRuleMessage() throws Exception {
    String model = "/sic/configurator.action?model=Matrix/PCs/Desktops/MXDS_002D7500";
    assertRefused(server.get(model + "&uev7=%3Cscript%3Ealert(1)%3C/script%3E"), "HTTP parameter value (Name:uev7): Invalid input");
    // The escaped script sits in the BOM's Description, and the message names that attribute, so
    // the filter reads inside the posted XML.
    assertRefused(server.post("/sic/testShoppingCart.action", "ConfigXML", String.format(BOM, "&lt;script&gt;")),
        "HTTP parameter value (Name:Description): Invalid input");
    // The script is in the ReturnURL's own query, and the message names its inner parameter x, not
    // ReturnURL.
    assertRefused(server.get(model + "&ReturnURL=http://shop.example/cart?x=%3Cscript%3E"),
        "HTTP parameter value (Name:x): Invalid input");
  }

  private static void assertRefused(WebAppServer.Response r, String message) {
    assertEquals(400, r.status, r.body);
    assertTrue(r.body.contains(message), r.body);
  }
}
