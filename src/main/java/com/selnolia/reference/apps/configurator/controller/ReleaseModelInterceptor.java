/*
 * Struts interceptor that runs the rest of the action chain and then releases any model bean the
 * request carries under the "modelBean" attribute.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.apps.configurator.main.Configurator;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ReleaseModelInterceptor implements Interceptor
{
	private static final Logger log = Logger.getLogger(ReleaseModelInterceptor.class);

  public ReleaseModelInterceptor()
  {

  }

  @Override
  public void destroy()
  {

  }

  @Override
  public void init()
  {

  }

  @Override
  public String intercept(ActionInvocation invocation) throws Exception
  {
    ActionContext context = invocation.getInvocationContext();
    String result = null;
    try {
      result = invocation.invoke();
    } finally {
      IConfigurator config = new Configurator();
      HttpServletRequest req = (HttpServletRequest)context.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
      IModelBean model = (IModelBean)req.getAttribute("modelBean");

      if(model != null)
        config.releaseModel(model);
    }
    return result;
  }

}
