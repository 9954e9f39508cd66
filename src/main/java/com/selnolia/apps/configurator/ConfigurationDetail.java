package com.selnolia.apps.configurator;

import com.selnolia.api.appservices.configuredItem.IConfigurationDetail;

import java.sql.Timestamp;

/**
 * Default implementation of a configuration detail object. This object is
 * returned in a list when searching with the IConfigServiceHelper
 **/
public class ConfigurationDetail implements IConfigurationDetail
  {
   public ConfigurationDetail() {}
   /**
    * Stores the values as given. The getters return them unchanged, and null where the no-argument
    * constructor was used.
    */
   public ConfigurationDetail( String key, String sku, String type, Timestamp createDate, Timestamp updateDate)
   {
    this.key = key;
    this.sku = sku;
    this.type = type;
    this.createDate = createDate;
    this.updateDate = updateDate;
   }

  
   /**
    * Get the create date
    *
    **/
  public Timestamp getCreateData()
  {
    return this.createDate;
  }
  
   /**
    * Get the key for this configuration
    *
    **/
  public String getKey()
  {
    return this.key;
  }
  
  /**
   * Get the SKU for this configuration
   *
   **/
  public String getSKU()
  {
    return this.sku;
  }
  
  /**
   * Get the saved configuration type
   *
   **/
  public String getType()
  {
    return this.type;
  }
  
  /**
   * Get the update date
   **/
  public Timestamp getUpdateData()
  {
    return this.updateDate;
  }
 
  // Private data members
  private Timestamp createDate = null;
  private Timestamp updateDate = null;
  
  private String key = null;
  private String sku = null;
  private String type = null;
}
