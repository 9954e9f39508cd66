/*
 * Checks the service contract flow over HTTP: the launchModel form names the maintenance model,
 * then an order BOM built with the InProcess helpers is posted and the returned maintenance BOM is
 * matched as text. Posting the same order for a model path that does not exist gives a not-found
 * message naming that path.
 */
package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The service contract: an order BOM turned into the maintenance model's BOM. */
class LaunchModelTest {

  private static final String CARE = "Services/Maintenance/MXSVC_002DCARE";

  @Test
  void orderBomBecomesAPricedMaintenanceBom() throws Exception {
    WebAppServer server = WebAppServer.shared();
    String form = server.get("/sic/launchModel.action?Model=" + CARE).body;
    assertTrue(form.contains("Model: " + CARE), form);

    // The order holds RAM8 (MEM-8) in Memory and HDD2T (HDD-2T) in Storage.
    String order = desktopBom(cls("Memory", 1, item("RAM8", "MEM-8", 2, 1, "")) + cls("Storage", 5, item("HDD2T", "HDD-2T", 7, 1, "")));
    // The page escapes apostrophes as &#39;, so they are turned back before matching the quoted
    // attributes.
    String page = server.post("/sic/launchModel.action", "selectState", "on", "Model", CARE, "ConfigXML", order).body
        .replace("&#39;", "'");
    assertTrue(page.contains("ModelName='" + CARE + "'"), page);
    // MEM-8 is under contract, priced from the order; HDD-2T has no contract line
    assertTrue(page.contains("SKU='MEM-8' Name='MemoryCare' Description='Care for 8 GB memory' Quantity='1' CommerceItemKey='' Price='100'"), page);
    // No line may be marked as picked by a rule.
    assertTrue(page.contains("Name='DesktopCare'") && !page.contains("StorageCare") && !page.contains("RulePicked='true'"), page);
    String missing = server.post("/sic/launchModel.action", "selectState", "on", "Model", "Services/NoSuchModel", "ConfigXML", order).body;
    assertTrue(missing.contains("The model <b>Services/NoSuchModel</b> was not found"), missing);
  }
}
