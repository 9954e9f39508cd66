/*
 * Holds one model's stepwise configuration state: the model bean and name, picks, rules engine
 * state, rule trace, messages and service document.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/** This interface defines the data cached by YIC Stepwise Model Cache **/
public interface IModelCache
{
  public IModelBean getModelBean();
  public void setModelBean(IModelBean modelBean);
  
  /**
   * ModelCacheFactory.put files the entry under this name inside the per-UUID map, so set it
   * before storing.
   */
  public String getModelName();
  public void setModelName(String modelName);
  
  public ArrayList<Pick> getPicks();
  public void setPicks(ArrayList<Pick> picks);
  
  public IState getState();
  public void setState(IState state);
  
  public ArrayList<ConfigLog> getRuleTrace();
  public void setRuleTrace(ArrayList<ConfigLog> ruleTrace);
  
  public ArrayList<IMessage> getMessages();
  public void setMessages(ArrayList<IMessage> messages);
  
  public ServiceDocument getServiceDocument();
  public void setServiceDocument(ServiceDocument serviceDocument);
}
