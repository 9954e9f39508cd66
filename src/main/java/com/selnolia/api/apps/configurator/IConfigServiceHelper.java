package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidModelTypeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;

/** Helper service providing model, pick, BOM, stored configuration and pricing functionality
  * for the Product Configurator.
  */
 public interface IConfigServiceHelper
 {
   // Attributes in session to get and publish context data
   public static final String YIC_DEFAULT = "DEFAULT";
   // The attribute in the Session which contains the location of the Model Directory.
   public static final String YIC_MODEL_DIR_KEY = "MODEL_REPOSITORY";

   // The attribute in the Session which contains the location of the Rule Directory.
   public static final String YIC_RULE_DIR_KEY = "RULE_LOCATION";

   // The attribute in the Session which contains the location of the Property Directory.
   public static final String YIC_PROPS_DIR_KEY = "YIC_PROPERTY_FILES";
   
   // Attribute key for the currency that will be used. 
   public static final String YIC_CURRENCY = "YIC_CURRENCY";
   
   // Attribute key for the organizationCode.
   public static final String YIC_ORGANIZATION_CODE = "YIC_ORG_CODE";
   
   // Attribute key for the enterprise code to be used.
   public static final String YIC_ENTERPRISE_CODE = "YIC_ENT_CODE";
   
   // Attribute key for the customer Id.
   public static final String YIC_CUSTOMER_ID = "YIC_CUST_ID";
   
   /* Returns all the models that match the model name specified by the modelPath parameter */
   public ServiceDocument getModels(SCUIContext uiContext, String modelPath, int modelType, String locale, String instanceKey) throws InvalidModelLocaleException, InvalidModelTypeException, InvalidModelPathException;

   /* Returns a model where the node structure has already existing picks included. */
   public ServiceDocument getModel(SCUIContext uiContext, ModelNodeFilter filter, String modelName , int depth, int maxDepth, String locale, String tag)  throws InvalidModelLocaleException, InvalidModelPathException;

   /* Lets the user add or remove a single selection from an ArrayList of existing selections */
   public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks, ModelNodeFilter filter, String modelPath, int numSelections, String locale, String tag, String uom, String qty, String choiceId, String choicePath, String lineKey ) throws InvalidModelLocaleException, InvalidModelPathException;

   /* Lets the user add or remove a single selection from an ArrayList of existing selections */
   public ServiceDocument managePicks(SCUIContext uiContext, ArrayList picks, ModelNodeFilter filter, String modelPath, int numSelections, String locale, String tag, String uom, String qty, String choiceId, String choicePath ) throws InvalidModelLocaleException, InvalidModelPathException;

   /* Generates a configuration BOM */
   public ILineItemContainer generateConfigurationBom(SCUIContext uiContext, ArrayList picks, String modelName, String locale, String uom, String qty, String lineKey, String analyticsTagId, String historical ) throws InvalidModelLocaleException, InvalidModelPathException;

   // Now we take a bom and convert it to the string representation
   public ServiceDocument extractPicksFromConfigurationBom(SCUIContext uiContext, ILineItemContainer docItem, String locale, String tag) throws InvalidModelLocaleException;

   /* Validate the bom */
   public ILineItemContainer validateBom(SCUIContext uiContext, ILineItemContainer lineItemContainer, String analyticsTagId, String historical, String localeCode, String profileId) throws InvalidModelPathException, ConfiguratorException;

   /** Get a configuration detail object for a given stored bom */
   public ILineItemContainer getConfigurationDetail(SCUIContext uiContext, String configId);

   /** Stores the configuration Bom with the given key */
   public String persistConfiguration(SCUIContext uiContext, String primaryInformation, ILineItemContainer lineItemContainer, String storeId);

   /** Get a list of stored configurations with given search attributes. */
   public ArrayList<IConfigurationDetail> getConfigurationList(SCUIContext uiContext, int numRows, String storeId, Timestamp stCreate, Timestamp endCreate, Timestamp stUpdate, Timestamp endUpdate);

   /** We remove the stored configuration */
   public void removeConfiguration(SCUIContext uiContext, String configId);
   
   /** Get the BOM items and their prices */
   public IPricingSummary getItemPrices(SCUIContext uiContext, ArrayList<IAssociatedProductStruct> pItems);
   
   /** Get the prices for BOM items by SKU */
   public IPricingSummary getItemPricesForSKU(SCUIContext uiContext, ArrayList<IAssociatedProductStruct> pItems);
   
   /** Get some rule base properties */
   public Properties getBusinessRules(SCUIContext uiContext);
 }
