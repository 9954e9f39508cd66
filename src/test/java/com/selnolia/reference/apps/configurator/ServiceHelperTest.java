/*
 * Calls ConfigXAPIServiceHelper and ConfigXAPIPricingAdapter directly from the test's thread, with
 * the UI context that InProcess.context() installs before each test. The answers cover model
 * filtering, pick management, BOM generation and validation, persistence through the object map,
 * and pricing. XML answers are read back with BuildModel.parseResponse, and BOMs as line-item
 * containers whose lines are checked by name. One test instead fetches the summary page over HTTP
 * to see the same pricing as rendered HTML.
 */
package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.IAssociatedProductStruct;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.appservices.configuredItem.IConfigPersistence;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.AssociatedProductStruct;
import com.selnolia.apps.configurator.ConfigXAPIPricingAdapter;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;
import com.selnolia.apps.configurator.main.BuildModel;
import com.selnolia.apps.configurator.util.PriceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The adapter's calls answered by the server stand-in through their mashups. */
class ServiceHelperTest {

  private SCUIContext ui;
  private final ConfigXAPIServiceHelper helper = new ConfigXAPIServiceHelper();

  @BeforeEach
  void setUp() throws Exception {
    // A fresh context per test, since context() sets it in ContextHolder for this thread.
    ui = context();
  }

  /**
   * Turns short names into full item paths under the desktop root, e.g. Memory.RAM8 becomes
   * MXDS-7500.Memory.RAM8.
   */
  private static ArrayList<Pick> picks(String... items) {
    ArrayList<Pick> ret = new ArrayList<>();
    for (String i : items) {
      ret.add(new Pick("MXDS-7500." + i, 1, "", "pick"));
    }
    return ret;
  }

  @Test
  void getModelAppliesIncludeAndExcludeFilters() throws Exception {
    ModelNodeFilter ram = new ModelNodeFilter();
    // The inclusion keeps only items matching RAM.*, so RAM16 is present and SSD512 is not.
    ram.addInclusion("item", "RAM.*", null, null);
    IModelBean flat = new BuildModel().parseResponse(helper.getModel(ui, ram, DESKTOP, -1, 0, "en", "US").toDocument());
    assertNotNull(flat.getObject("MXDS-7500.Memory.RAM16"));
    assertNull(flat.getObject("MXDS-7500.Storage.SSD512"));

    ModelNodeFilter noServices = new ModelNodeFilter();
    // Excluding Services drops the Warranty item while Storage items remain.
    noServices.addExclusion("item", "Services", null, null);
    IModelBean full = new BuildModel().parseResponse(helper.getModel(ui, noServices, DESKTOP, -1, 1, "en", "US").toDocument());
    assertNotNull(full.getObject("MXDS-7500.Storage.SSD512"));
    assertNull(full.getObject("MXDS-7500.Services.Warranty"));
  }

  @Test
  void managePicksLetsTheLineKeyItemWinItsSingleSelectClass() throws Exception {
    BuildModel answer = new BuildModel();
    // RAM8 is picked but RAM16 is given as the line key item; Memory allows one pick, so the
    // answer keeps RAM16, listed after SSD512.
    answer.parseResponse(helper.managePicks(ui, picks("Memory.RAM8", "Storage.SSD512"), new ModelNodeFilter(), DESKTOP, -1,
        "en", "US", "MXDS-7500.Memory.RAM16", "USD", null, null, "DEFAULT").toDocument());
    List<String> picked = new ArrayList<>();
    for (Pick p : answer.getPicks()) {
      picked.add(p.getPath());
    }
    assertEquals(List.of("MXDS-7500.Storage.SSD512", "MXDS-7500.Memory.RAM16"), picked);
  }

  @Test
  void generateAndValidateBomRunTheEngine() throws Exception {
    // Two picks in the single-select Memory class: the BOM still lists both, in the order root,
    // class, items, and is flagged with errors.
    ILineItemContainer bom = helper.generateConfigurationBom(ui, picks("Memory.RAM8", "Memory.RAM16"), DESKTOP, "en", "US",
        "USD", null, null, "DEFAULT");
    List<String> names = new ArrayList<>();
    for (Object o : bom.getAllLineItems()) {
      names.add(((ILineItem) o).getName());
    }
    assertEquals(List.of("MXDS-7500", "Memory", "RAM8", "RAM16"), names);
    assertTrue(bom.getHasErrors());
    // A one-pick BOM validates without errors, and the line at index 2, RAM8 after the root and
    // the Memory class, carries its description.
    ILineItemContainer valid = helper.validateBom(ui, bom(desktopBom(cls("Memory", 1, item("RAM8", "MEM-8", 2, 1, "")))),
        "USD", null, null, "DEFAULT");
    assertFalse(valid.getHasErrors());
    assertEquals("8 GB memory", ((ILineItem) valid.getAllLineItems().get(2)).getDescription());
  }

  @Test
  void persistenceThroughTheObjectMapSavesRestoresAndRemoves() throws Exception {
    IConfigPersistence store = (IConfigPersistence) OMWrapper.getObject(IConfigPersistence.class);
    // An empty desktop BOM is enough to save, and its key restores to the same model.
    String key = store.persistNew(bom(desktopBom("")), "config");
    assertEquals(DESKTOP, store.restore(key).getModelName());
    // Lists the keys of saved configurations of type config; called again after remove to see the
    // key gone.
    java.util.function.Supplier<List<String>> keys = () -> store.getConfigurationList(0, "config", null, null, null, null)
        .stream().map(IConfigurationDetail::getKey).collect(java.util.stream.Collectors.toList());
    assertTrue(keys.get().contains(key));
    store.remove(key);
    assertFalse(keys.get().contains(key));
  }

  @Test
  void pricingSummaryFallsBackToModelPricesOnlyForSkus() throws Exception {
    ArrayList<IAssociatedProductStruct> lines = new ArrayList<>();
    // MEM-8 has a price-list price of 100, so 2 units give 200; ODD-DVD has none and adds nothing
    // to the subtotal below.
    lines.add(new AssociatedProductStruct("MEM-8", 2, "EACH", 90.0, 1));
    lines.add(new AssociatedProductStruct("ODD-DVD", 2, "EACH", 25.0, 2));
    assertEquals(200.0, helper.getItemPrices(ui, lines).getSubTotal());
    // The SKU variant falls back to the line's own price for ODD-DVD, 200 + 2 × 25 = 250, while
    // MEM-8 keeps its list price of 100 rather than the 90 on its line.
    assertEquals(250.0, helper.getItemPricesForSKU(ui, lines).getSubTotal());
    assertEquals(250.0, helper.getItemPricesForSKU(ui, lines).getStartPrice());
  }

  @Test
  void summaryPageShowsTheServersPricingSummary() throws Exception {
    // 2=2 picks two RAM8 and 6=1 one SSD512.
    String page = WebAppServer.shared().get("/sic/displaySummary.action?model=" + DESKTOP + "&2=2&6=1").body;
    // MXDS-7500 2135 + 2 x MEM-8 100 + SSD-512 120, no adjustments
    assertTrue(page.contains("<td class=\"startPrice\">$2,455.00</td>") && page.contains("<td class=\"discount\">$0.00</td>")
        && page.contains("<td class=\"subTotal\">$2,455.00</td>"), page);
  }

  @Test
  void pricingAdapterEntitlesOnlyPricedItemsInTheirDates() {
    // Each SKU is added once; checkPrices answers a price item per SKU with its entitlement flag.
    ConfigXAPIPricingAdapter adapter = new ConfigXAPIPricingAdapter(ui);
    for (String sku : new String[] {"MEM-8", "MEM-32", "ODD-DVD"}) {
      adapter.addLineItem(sku, sku, 1, "EACH");
    }
    Map<String, Boolean> entitled = new HashMap<>();
    for (IPriceItem p : adapter.checkPrices("DEFAULT", null, "USD")) {
      entitled.put(p.getSKU(), ((PriceItem) p).getIsEntitled());
    }
    // Only MEM-8 is entitled; MEM-32 and ODD-DVD are the items the configurator page leaves out.
    assertEquals(Map.of("MEM-8", true, "MEM-32", false, "ODD-DVD", false), entitled);
  }
}
