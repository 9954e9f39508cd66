/*
 * Tests the shopping-cart page end to end through the shared embedded webapp. It first counts the
 * saved configurations of type "cart" and checks the sample cart that a plain GET renders. It then
 * posts a desktop BOM with one memory line and an added warning message. Finally it checks the
 * indented line, the message text and that the saved count grew by two.
 */
package com.selnolia.reference.apps.configurator;

import static com.selnolia.reference.apps.configurator.InProcess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;

import org.junit.jupiter.api.Test;

/** The test shopping cart: stores the BOM as a cart and shows its lines by depth, its messages and the models. */
class ShoppingCartTest {

  @Test
  void cartStoresTheBomAndShowsLinesByDepthMessagesAndModels() throws Exception {
    SCUIContext ui = context();
    ConfigXAPIServiceHelper helper = new ConfigXAPIServiceHelper();
    // The count is taken before any request because the store is shared across tests; the last
    // assertion compares against it rather than against an absolute number.
    int carts = helper.getConfigurationList(ui, 0, "cart", null, null, null, null).size();
    WebAppServer server = WebAppServer.shared();

    String sample = server.get("/sic/testShoppingCart.action").body;
    assertTrue(sample.contains("<tr><td>MXDS-7500</td><td>MXDS-7500</td><td>Matrix 7500 Desktop</td>"), sample);
    assertTrue(sample.contains("MXLT-300</a>") && sample.contains("MXSVC-CARE</a>"), sample);

    String xml = desktopBom(cls("Memory", 1, item("RAM8", "MEM-8", 2, 1, "Price='100'")))
        .replace("</ConfiguratorBOM>", "<Messages><Message Type='warning' Path='MXDS-7500' Text='check me'/></Messages></ConfiguratorBOM>");
    String cart = server.post("/sic/testShoppingCart.action", "ConfigXML", xml).body;
    // RAM8 sits below the Memory class line under the desktop, and its name cell carries eight
    // &nbsp; of indentation, so a change to the indentation per depth breaks this exact match.
    assertTrue(cart.contains("<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;RAM8</td><td>MEM-8</td>"), cart);
    assertTrue(cart.contains("check me"), cart);
    // The single post adds two saved cart configurations, not one; using the earlier count keeps
    // the check independent of what other tests saved.
    assertEquals(carts + 2, helper.getConfigurationList(ui, 0, "cart", null, null, null, null).size());
  }
}
