/*
 * Covers upgrades in two ways. One test posts an UPGRADE punch-in to the configurator page, then
 * submits new quantities to performUpgrade and checks the diff table and the upgrade XML. The
 * other test calls UpgradeUtilities.diffItems directly on two parsed BOMs and checks each
 * resulting line. BEFORE is the configuration both tests start from.
 */
package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;
import com.selnolia.reference.apps.configurator.controller.UpgradeUtilities;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Upgrading a configuration: the UPGRADE punch-in and performUpgrade, and the diff rules. */
class UpgradeTest {

  /**
   * The third number of item() is the id that performUpgrade reads as a request parameter name,
   * and the fourth is the quantity. For example, HDD2T with id 7 and quantity 2 shows on the page
   * as name="7" value="2".
   */
  private static final String BEFORE = cls("Memory", 1, item("RAM8", "MEM-8", 2, 1, "Price='100'"))
      + cls("Storage", 5, item("SSD512", "SSD-512", 6, 1, "Price='120'"), item("HDD2T", "HDD-2T", 7, 2, "Price='80'"))
      + cls("Services", 9, item("Warranty", "SVC-WTY", 11, 1, "Price='150'"));

  @Test
  void upgradePunchInThenPerformUpgradeShowsTheDiffAndTheUpgradeXml() throws Exception {
    String root = "<LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1' ItemID='0'>" + BEFORE + "</LineItem>";
    // The replace only works if desktopBom("") yields exactly this empty root line. The root is
    // swapped for an UPGRADE line that holds two copies of the configured desktop.
    String xml = desktopBom("").replace("<LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1' ItemID='0'></LineItem>",
        "<LineItem SKU='UPGRADE' Name='MXDS-7500' Quantity='1' ItemID='UPGRADE'>" + root + root + "</LineItem>");
    WebAppServer server = WebAppServer.shared();
    String page = server.post("/sic/configurator.action", "configXML", xml).body;
    assertTrue(page.contains(">Upgrade</a>") && page.contains("name=\"7\" value=\"2\""), page);
    // The parameters raise RAM8 (id 2) from 1 to 2 and keep SSD512, HDD2T and Warranty as they
    // were.
    String upgrade = server.get("/sic/performUpgrade.action?model=" + DESKTOP + "&2=2&6=1&7=2&11=1").body;
    // The diff row shows RAM8 with quantity 1, which is the increase and not the new total.
    assertTrue(upgrade.matches("(?s).*<td>RAM8</td><td>MEM-8</td><td>8 GB memory</td><td>1</td>.*"), upgrade);
    // The upgrade XML is rendered escaped, so its single quotes appear as &#39;.
    assertTrue(upgrade.contains("SKU=&#39;UPGRADE&#39;"), upgrade);
  }

  @Test
  void diffHasIncreasesAdditionsValueChangesAndCreditsForDecreasesAndRemovals() throws Exception {
    context();
    IModelBean model = new Configurator().getModel(DESKTOP);
    // Compared with BEFORE, RAM8 goes from 1 to 2, SSD512 gains Value blue, HDD2T drops from 2 to
    // 1, Warranty is removed and Backup is added.
    String after = cls("Memory", 1, item("RAM8", "MEM-8", 2, 2, "Price='100'"))
        + cls("Storage", 5, item("SSD512", "SSD-512", 6, 1, "Price='120' Value='blue'"), item("HDD2T", "HDD-2T", 7, 1, "Price='80'"))
        + cls("Services", 9, item("Backup", "SVC-BKP", 12, 1, "Price='60'"));
    List<String> diff = new ArrayList<>();
    // The old BOM differs from BEFORE only in giving Warranty a Value of '3 years', so the credit
    // line can be shown to keep it.
    for (Object o : UpgradeUtilities.diffItems(new ConfigState(), model, bom(desktopBom(BEFORE.replace("Price='150'", "Price='150' Value='3 years'"))), bom(desktopBom(after)))) {
      ILineItem li = (ILineItem) o;
      diff.add(li.getName() + " " + li.getSku() + " " + li.getQuantity() + " " + li.getPrice().doubleValue() + " " + li.getValue());
    }
    // the removed Warranty's value stays, so it is a credit; HDD2T and Warranty carry "UI: RETURN CREDIT PERCENTAGE" 0.5 and 0.25
    assertEquals(List.of("RAM8 MEM-8 1 100.0 ", "Backup SVC-BKP 1 60.0 ", "HDD2T CREDIT -1 40.0 ",
        "SSD512 SSD-512 0 120.0 blue", "Warranty CREDIT -1 37.5 3 years"), diff);
  }
}
