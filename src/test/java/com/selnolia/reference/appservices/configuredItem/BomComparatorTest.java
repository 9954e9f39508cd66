/*
 * Builds two small BOMs through ConfiguredItem.parse, runs BomComparator on them and checks each
 * difference's kind, dot path and old and new quantities. The lines under the Memory and Storage
 * classes are changed so that one removal, one addition and one quantity change arise.
 */
package com.selnolia.reference.appservices.configuredItem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.apps.configurator.model.ConfiguredItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BomComparatorTest {

  /**
   * Every line is wrapped in the same ConfiguratorBOM header and MXDS-7500 root line, so each
   * reported path begins with MXDS-7500.
   */
  private static ILineItemContainer bom(String lines) throws Exception {
    return new ConfiguredItem().parse("<ConfiguratorBOM ModelName='Matrix/PCs/Desktops/MXDS_002D7500' errors='false'"
        + " containerOnly='false' Version='1.0'><LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1' ItemID='0'>"
        + lines + "</LineItem></ConfiguratorBOM>");
  }

  /**
   * A leaf line carries only Name and Quantity; the expected paths are formed from these Names.
   */
  private static String line(String name, int quantity) {
    return "<LineItem Name='" + name + "' Quantity='" + quantity + "'/>";
  }

  @Test
  void comparesTheLinesByPath() throws Exception {
    ILineItemContainer before = bom("<LineItem Name='Memory' Quantity='1'>" + line("RAM8", 1) + "</LineItem>"
        + "<LineItem Name='Storage' Quantity='1'>" + line("SSD512", 1) + "</LineItem>");
    ILineItemContainer after = bom("<LineItem Name='Memory' Quantity='1'>" + line("RAM16", 1) + "</LineItem>"
        + "<LineItem Name='Storage' Quantity='1'>" + line("SSD512", 3) + "</LineItem>");

    List<String> found = new ArrayList<String>();
    for (Object o : new BomComparator(before, after).compare()) {
      IBomDifference d = (IBomDifference) o;
      found.add(d.getKind() + " " + d.getPath() + " " + d.getOldQuantity() + "->" + d.getNewQuantity());
    }
    // Replacing RAM8 by RAM16 counts as a removal plus an addition, not a change, and the side
    // without the line has quantity 0. The removal and the quantity change come in the before
    // BOM's order, and the addition comes after them.
    assertEquals(List.of("removed MXDS-7500.Memory.RAM8 1->0", "quantityChanged MXDS-7500.Storage.SSD512 1->3",
        "added MXDS-7500.Memory.RAM16 0->1"), found);
  }
}
