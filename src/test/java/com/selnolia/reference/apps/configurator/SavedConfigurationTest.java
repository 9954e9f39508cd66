/*
 * Covers three ways a configuration reaches the configurator page: a key saved through addToCart,
 * a BOM posted as configXML, and a BOM persisted in process through the object map and opened by
 * ConfigurationID. Each test checks the resulting pick fields, price total or pick-error table
 * against BOMs built with the InProcess helpers.
 */
package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.objmgr.OMWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Saved configurations reopened, BOMs punched in, and a stored BOM priced. */
class SavedConfigurationTest {

  @Test
  void savedConfigurationReopensWithItsPicks() throws Exception {
    WebAppServer server = WebAppServer.shared();
    // Picks RAM8 and SSD512 and saves them in debug with key -1; the new key is read back from the
    // returned page.
    String saved = server.get("/sic/addToCart.action?model=" + DESKTOP + "&2=1&6=1&configurationKey=-1&DEBUG=true").body;
    Matcher key = Pattern.compile("configurationKey=(CFG\\d+)").matcher(saved);
    assertTrue(key.find(), saved);
    String page = server.get("/sic/configurator.action?configurationKey=" + key.group(1)).body;
    assertTrue(page.contains("name=\"2\" value=\"1\"") && page.contains("name=\"6\" value=\"1\""), page);
    // $220.00 is MEM-8 at 100 plus SSD-512 at 120, the two picks only.
    assertTrue(page.contains("$220.00"), page);
  }

  @Test
  void punchInTakesPicksValuesSubModelLinesAndReportsStalePicks() throws Exception {
    // ZipDrive (ItemID 99) is the line expected in the pick-error table; the Monitor line nests
    // its own Stand class as a sub-model line.
    String xml = desktopBom(cls("Memory", 1, item("RAM16", "MEM-16", 3, 1, ""))
        + cls("Storage", 5, item("HDD2T", "HDD-2T", 7, 2, "Value='hello'"), item("ZipDrive", "ZIP", 99, 1, ""))
        + cls("Monitor", 13, "<LineItem SKU='MXMN-24' Name='MXMN24' Description='My monitor' Quantity='1' ItemID='14'>"
            + cls("Stand", 1, item("Adjustable", "STAND-ADJ", 3, 1, "")) + "</LineItem>"));
    WebAppServer server = WebAppServer.shared();
    String page = server.post("/sic/configurator.action", "configXML", xml).body;
    // HDD2T's quantity of 2 shows as value 2 in field 7, and its Value attribute as uev = hello.
    assertTrue(page.contains("name=\"3\" value=\"1\"") && page.contains("name=\"7\" value=\"2\""), page);
    assertTrue(page.contains("uev = hello"), page);
    assertTrue(page.contains("My monitor"), page);
    assertTrue(page.contains("Pick errors") && page.contains("<td>ZipDrive</td><td>ZIP</td><td></td><td>1</td>"), page);
    // Posting the same BOM with IGNOREPICKERRORS=true leaves the error table out.
    assertFalse(server.post("/sic/configurator.action", "configXML", xml, "IGNOREPICKERRORS", "true").body.contains("Pick errors"));
  }

  @Test
  void storedBomIsPricedWithModelPricesWhereThePriceListHasNone() throws Exception {
    // Gives this thread the configurator context, needed before the object map is used in process.
    context();
    IConfigPersistence store = (IConfigPersistence) OMWrapper.getObject(IConfigPersistence.class);
    String key = store.persistNew(bom(desktopBom(cls("Memory", 1, item("RAM8", "MEM-8", 2, 1, ""))
        + cls("Storage", 5, item("ODD", "ODD-DVD", 8, 2, "")))), "config");
    assertEquals(DESKTOP, store.restore(key).getModelName());
    String page = WebAppServer.shared().get("/sic/configurator.action?model=" + DESKTOP + "&ConfigurationID=" + key).body;
    // MXDS-7500 2135 + MEM-8 100 + ODD-DVD (no price in the price list) 2 x model price 25
    assertTrue(page.contains("$2,285.00"), page);
  }
}
