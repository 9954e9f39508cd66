/*
 * Calls the mashup test page twice, once with only a mashup id and once with an ns:Input parameter
 * that feeds the mashup's input. It checks the status and that the HTML-escaped output XML
 * appears.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /sic/testMashup.action shows the output XML of the mashup called with the request's ns: parameters. */
class TestMashupTest {

  @Test
  void mashupOutputIsShown() throws Exception {
    WebAppServer server = WebAppServer.shared();
    WebAppServer.Response r = server.get("/sic/testMashup.action?mashupId=getConfigurationList001");
    assertEquals(200, r.status, r.body);
    // The output XML is shown escaped, so its tags appear as &lt; and its quotes as &quot;.
    assertTrue(r.body.contains("&lt;ConfigurationList"), r.body);

    // ns:Input:Currency.Currency=EUR becomes the Currency attribute of the mashup's Input/Currency
    // element; the answer echoes it together with the euro prefix symbol.
    r = server.get("/sic/testMashup.action?mashupId=configCurrencyUtil&ns:Input:Currency.Currency=EUR");
    assertEquals(200, r.status, r.body);
    assertTrue(r.body.contains("Currency=&quot;EUR&quot;") && r.body.contains("PrefixSymbol=&quot;€&quot;"), r.body);
  }
}
