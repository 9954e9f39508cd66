package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.main.Configurator;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The expansion handlers over a state fired on the sample desktop model. */
class ExpanderTest {

  private Configurator configurator;
  private IModelBean model;
  private ConfigState state;

  @BeforeEach
  void fireWarrantyAndBroadband() throws Exception {
    // The context must exist before the Configurator is built. The function handlers go in under
    // the Configurator's attribute name so firing can expand properties through them.
    InProcess.context();
    ((ConfiguratorContext) ContextHolder.get()).setContextAttribute(
        "com.selnolia.apps.configurator.main.Configurator.functionHandlers",
        ConfiguratorInitManager.getInstance().getFunctionHandlers());

    configurator = new Configurator();
    model = configurator.getModel(InProcess.DESKTOP);
    Map picks = new HashMap();
    picks.put("10", Integer.valueOf(1));
    picks.put("11", Integer.valueOf(1));
    picks.put("12", Integer.valueOf(1));
    // Items 10, 11 and 12 picked once each, then fired in USD; every expansion checked below reads
    // this fired state.
    state = (ConfigState) configurator.applyPicks(model, picks, false, null);
    configurator.fireRules(model, state, "USD", null, null, null);
  }

  /**
   * Arguments are name, default, picture string and, for PropertyExpander, a model-lookup flag, in
   * that order.
   */
  private String expand(IExpansionHandler handler, String item, String... args) throws Exception {
    // Bare and relative names resolve against the state's current object, so the item is set
    // first.
    state.setCurrentObject(model.getObject(item));
    return handler.handle(state, new ArrayList<String>(Arrays.asList(args)));
  }

  @Test
  void firingExpandsPropertiesThroughTheFunctionHandlers() {
    assertEquals("Covers 3 years",
        state.getStateEntry("MXDS-7500.Services.Warranty", "Summary").getProperty().getValue());
    assertEquals("Monthly charge 43.95",
        state.getStateEntry("MXDS-7500.Services.Broadband", "Charges").getProperty().getValue());
  }

  @Test
  void propertyExpanderLooksUpItemModelAndStateWithDefaultsAndPictures() throws Exception {
    PropertyExpander pe = new PropertyExpander();
    String warranty = "MXDS-7500.Services.Warranty";
    // bare name: the current item's state entry, numeric default picture
    assertEquals("3", expand(pe, warranty, "years"));
    // relative name and a picture string
    assertEquals("3.00", expand(pe, warranty, ".years", "", "0.00"));
    // absolute name in the current model
    assertEquals("5", expand(pe, warranty, "*.Storage.SSD512.leadTime"));
    // no model lookup: the global state by full name
    assertEquals("43.95", expand(pe, warranty, "MXDS-7500.Services.Broadband.MRC", "", "#.##", "false"));
    // unknown property: the default
    assertEquals("n/a", expand(pe, warranty, "colour", "n/a"));
    // integer property
    assertEquals("2", expand(pe, "MXDS-7500.Services.Backup", "_recommendationCount"));
  }

  @Test
  void parentExpanderWalksUpThePathToAnAncestorsProperty() throws Exception {
    ParentExpander pa = new ParentExpander();
    String warranty = "MXDS-7500.Services.Warranty";
    // the model's own property, found at the root of the item's path
    assertEquals("230", expand(pa, warranty, "Voltage"));
    // a web service's answer at the current item, with a picture string
    assertEquals("43.95", expand(pa, "MXDS-7500.Services.Broadband", "MRC", "0", "#.##"));
    // A property found nowhere on the path gives the default.
    assertEquals("none", expand(pa, warranty, "Wattage", "none"));
  }
}
