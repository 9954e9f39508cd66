/*
 * Struts action for the configurator home page: it loads the model tree and the saved
 * configurations through the config service helper, assigns a cache id, and exposes them as sorted
 * maps for the view. execute fills savedConfigs and configCacheId inside the try block, then
 * flattens the model document into modelsMap and modelNames keyed by model path. When no
 * ConfiguratorContext is present, the action only logs an error, returns success and leaves both
 * model maps null.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configService.ServiceNode;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigServiceHelper;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.apps.configurator.ConfigXAPIServiceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ConfigHomeController extends BaseConfigAction {
  private static final Logger log = Logger.getLogger(ConfigHomeController.class);
  
  public ConfigHomeController() {
  }

  public String execute() throws ConfiguratorException, IOException {
    ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
    if (context != null) {
      context.setRequestContextPath(m_request.getContextPath());
      
      IConfigServiceHelper service = new ConfigXAPIServiceHelper();
      
      ServiceDocument models = null;
      
      try {
        Locale loc = context.getCurrentLocale();
        models = service.getModels(this.getUIContext(),"/",-1, loc.getLanguage(),loc.getCountry());

        // Saved configurations are keyed by their configuration key in a TreeMap, so the view sees
        // them sorted by key and a repeated key keeps the last entry.
        ArrayList<IConfigurationDetail> configs = service.getConfigurationList(this.getUIContext(),4096,null,null,null,null,null);
        if (configs != null && configs.size() > 0) {
          for (int i = 0; i < configs.size(); i++) {
            savedConfigs.put(configs.get(i).getKey(),configs.get(i));
          }
        }
      
        //set up a cache id
        this.configCacheId = m_request.getParameter("configCacheId");
        // A cache id supplied on the request is reused; otherwise a random UUID is generated, so
        // follow-up requests that pass it back keep the same id.
        if (this.configCacheId == null || this.configCacheId.length() == 0) {
          this.configCacheId = UUID.randomUUID().toString();
        }
        this.m_request.setAttribute("configCacheId",this.configCacheId);
      } catch (InvalidModelPathException ex) {
        throw new ConfiguratorException(ex);
      } catch (InvalidModelTypeException ex) {
        throw new ConfiguratorException(ex);
      } catch (InvalidModelLocaleException ex) {
        throw new ConfiguratorException(ex);
      }
      
      buildModelsMap(models);
    } else {
      log.error("ConfiguratorContext that was set in the interceptor has been cleared.");
    }
    
    return "success";
  }
  
      
  public Map<String,IConfigurationDetail> getSavedConfigs() {
    return savedConfigs;
  }
 
  public Map<String,String> getModelsMap() {
    return modelsMap;
  }
  
  public Map<String,String> getModelNames() {
    return modelNames;
  }


  public String getConfigCacheId() {
    return this.configCacheId;
  }
  
  public void setConfigCacheId(String cid) {
    this.configCacheId = cid;
  }

  
  /**
   * Walks the tree recursively. A Model node with both Name and Path maps its path to its name in
   * modelsMap and to its decoded file name in modelNames. A Group node recurses into every child,
   * and any other node, or one without a name, is skipped.
   */
  protected void buildModelsMap(ServiceNode node) {
      if (node != null && node.getName() != null) {
          if (node.getName().equals("Model")) {
              // should have a name and path
              Map<String,String> props = node.getAttributes();
              String name = props.get("Name");
              String path = props.get("Path");
              if (name != null && path != null) {
                  modelsMap.put(path,name);
                  modelNames.put(path,FileNameUtil.decodeFileName(path));

              }
          } else
              if (node.getName().equals("Group")) {
                  for (int i = 0; i < node.childSize(); i++) {
                      buildModelsMap(node.getChild(i));
                  }
              }
      }
  }
  
  /**
   * Both maps are replaced on each call, so a null document leaves them empty rather than null or
   * stale.
   */
  protected void buildModelsMap(ServiceDocument doc) {
      modelsMap = new TreeMap<String,String>();
      modelNames = new TreeMap<String,String>();

      // no models when the lookup failed
      if (doc == null) {
          return;
      }
      for (int i = 0; i < doc.childSize(); i++) {
          buildModelsMap(doc.getChild(i));
      }
      
  }
  
  private String configCacheId = null;
  private Map<String,String> modelsMap = null;
  private Map<String,String> modelNames = null;
  private Map<String,IConfigurationDetail> savedConfigs = new TreeMap<String,IConfigurationDetail>();
}
