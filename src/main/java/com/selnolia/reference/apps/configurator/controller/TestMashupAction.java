/*
 * Subclass of the mashup action that adds debug logging around mashup id lookup, input and output
 * massaging and mashup invocation, passing each call on to the superclass. Its one added behavior
 * is that massageOutput keeps the mashup output element, which getOutputElementString then renders
 * as XML. executeWrapper runs execute with error logging and a fallback result.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.platform.struts.SCUIXAPIMashupAction;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestMashupAction extends SCUIXAPIMashupAction
{
  private final static Logger log = Logger.getLogger(TestMashupAction.class);
  private Element outputElement;

  public TestMashupAction()
  {
    super();

    if (log.isDebugEnabled())
      log.debug("> " + "TestMashupAction");
  }

  @Override
  public String getMashupId()
  {
    String mashupId = super.getMashupId();
    if (log.isDebugEnabled())
      log.debug("< " + "getMashupId, mashupId=" + mashupId);
    return mashupId;
  }

  @Override
  protected Element invokeMashup(Element inputEl, SCUIContext uicontext)
  {
    if (log.isDebugEnabled())
      log.debug("> " + "invokeMashup" +
          ", inputEl=" + inputEl +
          ", uiContext=" + uicontext);
    return super.invokeMashup(inputEl, uicontext);
  }

  public Element getOutputElement()
  {
    if (log.isDebugEnabled())
      log.debug("> " + "getOutputElement" +
          ", outputElement=" + outputElement);
    return outputElement;
  }

  public void setOutputElement(Element outputElement)
  {
    if (log.isDebugEnabled())
      log.debug("> " + "setOutputElement" +
          ", outputElement=" + outputElement);
    this.outputElement = outputElement;

  }

  @Override
  protected Element massageInput(Element inputEl, SCUIContext uicontext)
  {
    if (log.isDebugEnabled())
      log.debug("> " + "massageInput, inputEl=" + inputEl);
    return super.massageInput(inputEl, uicontext);
  }
  @Override
  protected Element massageOutput(Element outputEl, SCUIContext uicontext)
  {
    if (log.isDebugEnabled())
      log.debug("> " + "massageOutput, outputEl=" + outputEl);
    // The element is captured before the superclass massages the output, so outputElement holds
    // the element as passed in, not the value super.massageOutput returns.
    setOutputElement(outputEl);
    return super.massageOutput(outputEl, uicontext);
  }
  public String getOutputElementString()
  {
    String str = "Null OutputElement";
    Element el = getOutputElement();
    if (el != null)
    {
      // The whole owner document is serialized, not just the element, so other content in that
      // document appears too. With no captured element, the placeholder text is returned instead.
      Document doc = el.getOwnerDocument();
      str = SCXmlUtils.getString(doc);
    }
    if (log.isDebugEnabled())
      log.debug("< " + "getOutputElementString, str=" + str);
    return str;

  }
  public String executeWrapper() throws Exception
  {
    String rv = null;
    log.debug("> " + "executeWrapper");
    try
    {
      rv = execute();
    }
    catch (Exception e)
    {
      log.error(e, e);
      throw e;
    }
    finally
    {
      // On an exception, rv is set here, but the exception is rethrown after logging. So "error"
      // is returned only when execute itself returns null.
      if (rv == null)
        rv = "error";
      if (log.isDebugEnabled())
        log.debug("< " + "executeWrapper");
    }
    return rv;
  }

}
