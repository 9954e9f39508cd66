package com.selnolia.api.apps.appUtils.util;

import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUILocale;

public class ConfiguratorDateFormatter {

  /**
   * This method will return the date pattern of the current user's locale.
   * 
   * @return the Date pattern string. E.g. MM/dd/yyyy or yyyy-MM-dd
   */
  public static String getFourDigitYearLocaleDatePattern() {
    // The UI context must be stored under "SCUIContext" in the current application context, and
    // the pattern comes from the locale in the user's preferences.
    IApplicationContext configContext = ContextHolder.get();
    SCUIContext uiContext = (SCUIContext) configContext.getAttribute("SCUIContext");

    ISCUILocale scuiLocale = uiContext.getUserPreferences().getLocale();

    String dateFormat = scuiLocale.getDateFormat();
    return dateFormat;
  }

}
