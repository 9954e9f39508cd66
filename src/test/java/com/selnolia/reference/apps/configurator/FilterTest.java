/*
 * Tests two request filters. Over HTTP, a ReturnURL given on one configurator request must still
 * be shown as the Return link on a later request from the same client. In process,
 * SICLocaleSettingFilter is called with Fakes servlet objects: it must always pass the request
 * down the chain, and it copies a session's YFC_LOCALE into WW_TRANS_I18N_LOCALE as a
 * java.util.Locale.
 */
package com.selnolia.reference.apps.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.sic.servlet.SICLocaleSettingFilter;
import com.yantra.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** ContextTrackingFilter (in the webapp) and SICLocaleSettingFilter. */
class FilterTest {

  @Test
  void trackedReturnUrlIsShownOnALaterPage() throws Exception {
    WebAppServer server = WebAppServer.shared();
    String configure = "/sic/configurator.action?model=Matrix/PCs/Desktops/MXDS_002D7500";
    // The ReturnURL's own query is percent-encoded (%3D) so it arrives as one parameter; the later
    // page shows it decoded as id=7.
    assertEquals(200, server.get(configure + "&ReturnURL=http://shop.example/cart?id%3D7").status);
    // This request carries no ReturnURL, so the link can only come from what was kept from the
    // earlier request.
    WebAppServer.Response later = server.get(configure + "&2=1");
    assertEquals(200, later.status, later.body);
    assertTrue(later.body.contains("<a class=\"return\" href=\"http://shop.example/cart?id=7\">Return</a>"), later.body);
  }

  @Test
  void localeIsCopiedFromYfcLocale() throws Exception {
    Map<String, Object> sessionAttrs = new HashMap<>();
    HttpSession session = Fakes.fake(HttpSession.class, sessionAttrs);
    HttpServletRequest request = Fakes.fake(HttpServletRequest.class, new HashMap<>(), "getSession", session);
    HttpServletResponse response = Fakes.fake(HttpServletResponse.class, new HashMap<>());
    SICLocaleSettingFilter filter = new SICLocaleSettingFilter();
    boolean[] passed = {false};

    // With no YFC_LOCALE in the session the filter still passes the request on and sets no locale.
    filter.doFilter(request, response, (req, resp) -> passed[0] = true);
    assertTrue(passed[0]);
    assertNull(sessionAttrs.get("WW_TRANS_I18N_LOCALE"));

    // sessionAttrs backs the fake session, so this put is what the next doFilter sees; fr_FR comes
    // out as Locale.FRANCE.
    sessionAttrs.put("YFC_LOCALE", YFCLocale.getYFCLocale("fr_FR"));
    filter.doFilter(request, response, (req, resp) -> { });
    assertEquals(Locale.FRANCE, sessionAttrs.get("WW_TRANS_I18N_LOCALE"));
  }
}
