/*
 * Drives the sample desktop model through the shared webapp with plain GET requests and checks the
 * rendered HTML. Picks go in as query parameters named by item ID with a quantity, so 3=1 picks
 * one of the item whose ItemID is 3. Most tests share one client; tests whose result depends on
 * per-session state, such as a currency choice or the last debug rule log, use newSession() to
 * keep apart from it. follow() moves from page to page by link text, so multi-step flows such as
 * sub-configuration and conflict resolution run like a user clicking through.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Configuring a model end to end through the running webapp. */
class ConfigureTest {

  private static final String DESKTOP = "model=Matrix/PCs/Desktops/MXDS_002D7500";

  private static WebAppServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = WebAppServer.shared();
  }

  /**
   * Fetches through the given client and fails unless the status is 200, so every caller works
   * with a page known to have succeeded.
   */
  private static String page(WebAppServer client, String pathAndQuery) throws Exception {
    WebAppServer.Response response = client.get(pathAndQuery);
    assertEquals(200, response.status, response.body);
    return response.body;
  }

  /** Follows the link with the given text on a page, as a browser would. */
  private static String follow(String body, String text) throws Exception {
    // Matches an anchor whose text is exactly the given text right after the tag's closing
    // bracket; Pattern.quote keeps brackets in link text such as [MXDS-7500.Storage.HDD2T]
    // literal.
    Matcher link = Pattern.compile("href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "<").matcher(body);
    assertTrue(link.find(), body);
    // Hrefs are relative to /sic/ and HTML-escaped, so &amp; is turned back into & before the
    // request; a follow always goes through the shared client, never a new session.
    return page(server, "/sic/" + link.group(1).replace("&amp;", "&"));
  }

  @Test
  void twoPicksTotalTheirPricesWithTheCurrencySymbolAndTheLongestLeadTime() throws Exception {
    // Items 3 and 6 are RAM16 and SSD512; the lead time shown is the larger of the two, SSD512's
    // leadTime of 5.
    String body = page(server, "/sic/configurator.action?" + DESKTOP + "&3=1&6=1");
    assertTrue(body.contains("Total price: <b>$300.00</b>"), body);
    assertTrue(body.contains("Lead time: 5.0"), body);
  }

  @Test
  void anotherCurrencyFormatsWithItsSymbol() throws Exception {
    // A separate session keeps this currency choice apart from the shared client used by the other
    // tests.
    String body = page(server.newSession(), "/sic/configurator.action?" + DESKTOP + "&currency=EUR&3=1");
    assertTrue(body.contains("€180.00"), body);
  }

  @Test
  void itemsOutsideTheirEffectiveDatesOrWithoutPriceAreNotOffered() throws Exception {
    // With no picks the page lists what can be offered; the pricing adapter test shows MEM-32 and
    // ODD-DVD as not entitled, which is why RAM32 and ODD are absent here.
    String body = page(server, "/sic/configurator.action?" + DESKTOP);
    assertTrue(body.contains("MXDS-7500.Memory.RAM16"), body);
    assertFalse(body.contains("MXDS-7500.Memory.RAM32"), body);
    assertFalse(body.contains("MXDS-7500.Storage.ODD"), body);
  }

  @Test
  void twoPicksInASingleSelectClassGiveAnErrorMessage() throws Exception {
    // Items 2 and 3 are RAM8 and RAM16, both in Memory, which allows a single pick.
    String body = page(server, "/sic/configurator.action?" + DESKTOP + "&2=1&3=1");
    assertTrue(body.contains("Only one item may be selected in Memory"), body);
  }

  @Test
  void unknownModelGivesTheCompileErrorPage() throws Exception {
    // An unknown model still answers 200, since page() asserts that status, with the error page as
    // its body.
    assertTrue(page(server, "/sic/configurator.action?model=Matrix/NoSuchModel").contains("Model not found"));
  }

  @Test
  void summaryListsTheBomLines() throws Exception {
    // 6=2 asks for two SSD512; the summary lists the BOM lines by SKU.
    String body = page(server, "/sic/displaySummary.action?" + DESKTOP + "&3=1&6=2");
    assertTrue(body.contains("MEM-16") && body.contains("SSD-512"), body);
  }

  @Test
  void addToCartInDebugPersistsAndTheKeyIsListedOnTheHomePage() throws Exception {
    // Saving with configurationKey=-1 in debug yields a new key of the form CFG followed by
    // digits, read from the page.
    String body = page(server, "/sic/addToCart.action?" + DESKTOP + "&3=1&configurationKey=-1&DEBUG=true");
    Matcher key = Pattern.compile("Configuration key: <b>(CFG\\d+)").matcher(body);
    assertTrue(key.find(), body);
    // The home page links saved configurations by key, so the new key must appear there.
    assertTrue(page(server, "/sic/configHome.action").contains("configurationKey=" + key.group(1)));
  }

  @Test
  void ruleTraceShowsTheLogOfTheLastDebugConfiguration() throws Exception {
    // A new session, so the trace page shows the log of this request's debug configuration and not
    // one left by the shared client.
    WebAppServer client = server.newSession();
    page(client, "/sic/configurator.action?" + DESKTOP + "&11=1&DEBUG=true");
    String body = page(client, "/sic/showRuleTrace.action?" + DESKTOP);
    assertTrue(body.contains("Item MXDS-7500.Services.Warranty is picked"), body);
    assertTrue(body.contains("Summary = Covers 3 years"), body);
  }

  @Test
  void subConfigurationGetsTheInputPropertiesAndReturnsTheOutputProperties() throws Exception {
    // The parent page's link sends the input property Voltage 230.0, the sub-model page shows it
    // under _parent[1], and returning brings back the output property PanelSize.
    String in = follow(page(server, "/sic/configurator.action?" + DESKTOP), "Sub-configuration");
    assertTrue(in.contains("Voltage = 230.0"), in);
    String sub = follow(in, "Configure the sub-model");
    assertTrue(sub.contains("<td>_parent[1].MXDS-7500</td><td>Voltage = 230.0</td>"), sub);
    String out = follow(sub, "Return from the sub-model");
    assertTrue(out.contains("PanelSize = 24 inch"), out);
    // Returning a BOM whose model does not exist gives the Model not found page.
    String gone = server.post("/sic/subModelReturn.action", "configXML",
        "<ConfiguratorBOM ModelName='Matrix/NoSuchModel' Version='1.0'><LineItem SKU='X' Name='X' Quantity='1' ItemID='0'/></ConfiguratorBOM>").body;
    assertTrue(gone.contains("Model not found"), gone);
  }

  @Test
  void conflictIsResolvedByTheChosenRecommendationAndTheConfigurationGoesOnWithIt() throws Exception {
    // Items 6 and 12 together raise a conflict; its resolution offers HDD2T, which sets SSD512's
    // quantity to 0.
    String resolve = follow(page(server, "/sic/configurator.action?" + DESKTOP + "&6=1&12=1"), "Resolve");
    String resolution = follow(resolve, "[MXDS-7500.Storage.HDD2T]");
    assertTrue(resolution.contains("<td>MXDS-7500.Storage.SSD512</td><td>0</td>"), resolution);
    String back = follow(resolution, "Back to the configuration");
    // Back on the configuration, the form carries the resolution: item 7 (HDD2T) at 1 and item 6
    // (SSD512) emptied.
    assertTrue(back.contains("name=\"7\" value=\"1\"") && back.contains("name=\"6\" value=\"\""), back);
  }

  @Test
  void statusListsTheLoadedModelsUntilClearAll() throws Exception {
    // Loading the model first puts it in the status list even when this test runs alone.
    page(server, "/sic/configurator.action?" + DESKTOP);
    assertTrue(page(server, "/sic/configuratorStatus.action").contains("Matrix/PCs/Desktops/MXDS_002D7500"));
    String cleared = page(server, "/sic/configuratorStatus.action?clearAll=true");
    assertFalse(cleared.contains("Matrix/PCs/Desktops/MXDS_002D7500"), cleared);
  }
}
