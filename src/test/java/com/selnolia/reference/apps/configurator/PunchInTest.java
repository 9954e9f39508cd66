package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The stepped punch-in through the model cache, and the XmlPicks rules. */
class PunchInTest {

  private static final String LAPTOP = "Matrix/PCs/Laptops/MXLT_002D300";

  private static String laptopBom(String lines) {
    return "<ConfiguratorBOM ModelName='" + LAPTOP + "' errors='false' containerOnly='false' Version='1.0'>"
        + "<LineItem SKU='MXLT-300' Name='MXLT-300' Quantity='1' ItemID='0'>" + lines + "</LineItem></ConfiguratorBOM>";
  }

  @Test
  void steppedPunchInIsCachedForHelpMeDecide() throws Exception {
    WebAppServer server = WebAppServer.shared();
    // configCacheId keeps the punched-in configuration in the model cache under that id, and the
    // help link below carries it.
    String page = server.post("/sic/configurator.action?configCacheId=stepped1", "configXML", laptopBom(
        cls("Memory", 1, item("RAM16", "MEM-16", 3, 1, "")) + cls("Battery", 4, item("Extended", "BAT-EXT", 6, 1, "")))).body;
    assertTrue(page.contains("step by step") && page.contains("$270.00"), page);
    // The page shows the model name URL-encoded and & as &amp;, so the literal is matched as
    // written and unescaped before the request.
    String link = "helpMeDecide.action?model=Matrix%2FPCs%2FLaptops%2FMXLT_002D300&amp;configCacheId=stepped1&amp;ocName=MXLT-300.Battery";
    assertTrue(page.contains(link), page);
    String help = server.get("/sic/" + link.replace("&amp;", "&")).body;
    assertTrue(help.contains("Control: radio, behaviour: <b>single</b>"), help);
    assertTrue(help.contains("Extended battery") && help.contains("(selected: 1)"), help);
    // opened without a punch-in, the configuration is not in the model cache: no help to offer
    assertFalse(server.get("/sic/configurator.action?model=" + LAPTOP).body.contains("Help me decide"));
  }

  @Test
  void xmlPicksDivideByTheRatioAndMarkEmptyClasses() throws Exception {
    context();
    XmlPicks picks = new XmlPicks();
    // RAM8 has ratio 2: four in the BOM are two picks; the Battery class line has no items left
    picks.parse(laptopBom(cls("Memory", 1, item("RAM8", "MEM-8", 2, 4, "Value='kit'")) + cls("Battery", 4)));
    Map map = picks.getPicks();
    // Picks are keyed by item id: quantity 4 divided by ratio 2 gives 2. The Value goes under uev
    // plus the id.
    assertEquals(2, map.get("2"));
    assertEquals("kit", map.get("uev2"));
    // An empty class line gives its id plus "none" = -1; a class that still has items gets no such
    // key.
    assertEquals(-1, map.get("4none"));
    assertEquals(null, map.get("1none"));
    assertEquals(LAPTOP, picks.getModelName());
  }
}
