/*
 * Struts action that optionally clears the configurator and then reports its status as the request
 * attribute status.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.main.Configurator;

import java.io.IOException;

public class ConfiguratorStatusController extends BaseConfigAction {
  public ConfiguratorStatusController() {
  }

  public String execute() throws ConfiguratorException, IOException {
  
    Configurator configurator = new Configurator();
    String clearProp = null;
    IPropertyList properties = null;
    // The value 'true' or 'yes', in any case, triggers each clear. clear runs before clearAll and
    // both can run in one request; status is read afterwards, so it reflects them.
    if ((clearProp = m_request.getParameter("clear")) != null &&
        (clearProp.equalsIgnoreCase("true") || clearProp.equalsIgnoreCase("yes"))) {
      configurator.clear();
    }
    if ((clearProp = m_request.getParameter("clearAll")) != null &&
        (clearProp.equalsIgnoreCase("true") || clearProp.equalsIgnoreCase("yes"))) {
      configurator.clearAll();
    }
    properties = configurator.getStatus();
    m_request.setAttribute("status", properties);
    return "success";
  }
}
