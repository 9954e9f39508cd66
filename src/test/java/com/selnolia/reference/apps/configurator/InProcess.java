package com.selnolia.reference.apps.configurator;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.model.ConfiguredItem;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Test helper: the first-commit code called in the test's thread, next to the shared webapp (mashups, object map). */
final class InProcess {

  static final String DESKTOP = "Matrix/PCs/Desktops/MXDS_002D7500";

  private InProcess() {
  }

  /** Starts the shared webapp and gives this thread a configurator context with a UI context (USD, DEFAULT). */
  static SCUIContext context() throws Exception {
    // The webapp must be started before this thread's code runs, since the mashups and object map
    // come from it.
    WebAppServer.shared();
    Map<String, Object> session = new HashMap<>();
    // One map backs both the fake HTTP session and the configurator context, so currency and org
    // code are seen by both.
    session.put("YIC_CURRENCY", "USD");
    session.put("YIC_ORG_CODE", "DEFAULT");
    HttpSession httpSession = Fakes.fake(HttpSession.class, session);
    HttpServletRequest request = Fakes.fake(HttpServletRequest.class, new HashMap<>(), "getSession", httpSession,
        "getLocale", Locale.US);
    SCUIContext ui = new SCUIContext(request, null);
    ConfiguratorContext ctx = new ConfiguratorContext(new HashMap(), session, Locale.US, null);
    // Models are read from the /oms/models test resource, which must be a directory on the
    // classpath; a jar URI would fail in new File.
    ctx.setContextAttribute("MODEL_REPOSITORY", new File(InProcess.class.getResource("/oms/models").toURI()).getPath());
    ctx.setAttribute("SCUIContext", ui);
    // Bound to the calling thread only, so each test must call this on the thread that drives the
    // engine.
    ContextHolder.set(ctx);
    return ui;
  }

  static ILineItemContainer bom(String xml) throws Exception {
    return new ConfiguredItem().parse(xml);
  }

  /** A desktop BOM whose root holds the given lines. */
  static String desktopBom(String lines) {
    return "<ConfiguratorBOM ModelName='" + DESKTOP + "' errors='false' containerOnly='false' Version='1.0'>"
        + "<LineItem SKU='MXDS-7500' Name='MXDS-7500' Quantity='1' ItemID='0'>" + lines + "</LineItem></ConfiguratorBOM>";
  }

  /** An option class line holding the item lines. */
  static String cls(String name, int id, String... items) {
    return "<LineItem Name='" + name + "' Quantity='1' ItemID='" + id + "'>" + String.join("", items) + "</LineItem>";
  }

  /** An option item line; extra holds more attributes, e.g. "Value='x'". */
  static String item(String name, String sku, int id, int qty, String extra) {
    return "<LineItem SKU='" + sku + "' Name='" + name + "' Quantity='" + qty + "' ItemID='" + id + "' " + extra + "/>";
  }
}
