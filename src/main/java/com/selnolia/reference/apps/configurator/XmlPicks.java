/*
 * Turns a tree of configured line items, given as XML or as a parsed container, into a map of
 * option picks for a configurator model. parse resolves the model from the container's model name,
 * then walkItems visits each line item by dotted path and looks up the matching item bean. It
 * stores quantities under the bean id, values entered by the user under "uev" plus the id,
 * commerce keys by path, and line items that no longer resolve as punch-in errors. Submodel option
 * classes get new option items, and submodel options get a nested configuration that may be
 * validated. All results live in instance fields that parse adds to without clearing, so the
 * getters reflect every parse done on this instance.
 */
package com.selnolia.reference.apps.configurator;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class to read xml and get the proper picks.
 * Manages the parse structure to produce an Option Picks map
 */

public class XmlPicks implements IXmlPickMapper {

    private static final Logger log = Logger.getLogger(XmlPicks.class);


    // map of Option picks, ConfItems
    private Map m_picks = new HashMap();
    // punchin pick errors
    private ArrayList m_invalidPicks = new ArrayList();
    // container referencing all the line items in this configuration
    private ILineItemContainer m_items = null;
    // the object model
    private IModelBean m_model = null;
    private String m_modelName = null;    
    /**
     * Set by parse from the object manager; it supplies the model and validates nested submodel
     * configurations.
     */
    private IConfigurator m_configurator = null;
    
    // line item path to commerce item key
    private Map m_lineItemMap = new HashMap();
    
    /**
     * Returns the model resolved by the most recent parse, or null before any parse.
     */
    public IModelBean getModel() {
        return m_model;
    }

    /**
     * Returns the container given to the most recent parse, or null before any parse.
     */
    public ILineItemContainer getItems() {
      return m_items;
    }

    /**
     * Gets a configured-item parser from the object manager, turns the XML into a line-item
     * container and delegates. A parser ConfiguredItemException is rethrown wrapped in a
     * ConfiguratorException.
     */
    public IModelBean parse(String xml, boolean bSkipvalidation) throws ConfiguratorException {

        IConfiguredItem configParser =
            (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer items = null;
        try {
            items = configParser.parse(xml);
        } catch (ConfiguredItemException ex) {
            throw new ConfiguratorException(ex);
        }
        return parse(items, bSkipvalidation);
    }

    /**
     * Parses with submodel validation enabled.
     */
    public IModelBean parse(String xml) throws ConfiguratorException {
        return parse(xml, false);
    }


    /**
     * Parses an already built container with submodel validation enabled.
     */
    public IModelBean parse(ILineItemContainer items) throws ConfiguratorException {
      return parse(items,false);
    }

    public IModelBean parse(ILineItemContainer items, boolean bSkipvalidation) throws ConfiguratorException {

      m_items = items;
      m_configurator = (IConfigurator)OMWrapper.getObject(IConfigurator.class);
      // getModelName reads from m_items, so the assignment above must come first.
      m_model = m_configurator.getModel(getModelName());
      // recursive walk routine
      walkItems("", m_items.getMajorLineItem(), bSkipvalidation);      

      return m_model;
        


    }

    /**
     * Before any parse m_items is null, so this call throws a NullPointerException.
     */
    public String getModelName() {
        return m_items.getModelName();
    }
    
    /**
     * Returns the live map itself; entries are logged one by one only when debug logging is on.
     */
    public Map getPicks() {

        if (log.isDebugEnabled()) {
            Iterator i = m_picks.keySet().iterator();
            while(i.hasNext()) {
                String key = (String)i.next();
                Object val = m_picks.get(key);
                log.debug("XmlPicks- "+key+"="+val);
            }
        }

        return m_picks;
    }
    
    /**
     * Always returns null in this mapper.
     */
    public Map getUevSels() {
      return null;
    }
    
    /**
     * Returns null rather than an empty list when every pick resolved, so callers must check for
     * null.
     */
    public ArrayList getPunchinPickErrors() {
        if(m_invalidPicks.size()>0) {
            return m_invalidPicks;
        }
        return null;
    }

    /**
     * A null value becomes an empty string, so the attribute is still written.
     */
    private String escapeXML (String value) {
      if (value == null) return "";
      return XMLUtils.escapeXML(value,true);
    }  

    /**
    * Builds an XML structure containing the properties that will enter
    * the submodel on subsequent revalidation. Only global properties
    * that are not UI: or CONFIG: properties enter into submodels.
    *
    * - Maintain the original type from the parent
    *
    */
    protected String buildSubProperties(ArrayList properties, IModelBean model) {

        // Each accepted property becomes one single-quoted property element; escaping covers both
        // name and value.
        StringBuffer propsBuffer = new StringBuffer();
        propsBuffer.append("<?xml version='1.0'?>\n");
        propsBuffer.append("<properties>\n");


        if (properties != null) {
            for (int i=0; i<properties.size(); i++) {
                IPresStateEntry ipse = (IPresStateEntry) properties.get(i);
                ConfigProperty prop = (ConfigProperty)ipse.getProperty();
                // Only properties the model marks as "global" in scope are kept.
                String scope = model.getPropertyScope(prop.getName());
                if (scope.equals("global")) {

                    // The prefixes include the trailing space, so a name like "UI:X" is still
                    // kept.
                    if (!prop.getName().startsWith("UI: ")&&
                        !prop.getName().startsWith("CONFIG: ")) {

                        int type = prop.getType();
                        Object value = prop.getValue();
                        if (value != null) {
                           // For example, path "Root.Sub" and property "Color" give the name
                           // "Root.Sub.Color".
                           String name = ipse.getPath() + "." +
                                                    prop.getName();
                            // Names starting with "_parent" are left out.
                            if (!name.startsWith("_parent")) {
                                // Type codes map to 1 numeric, 3 int, 0 string, 2 list and 6 date;
                                // any other code is dropped silently.
                                if (type == 1) {
                                   propsBuffer.append("  <property name='")
                                   .append(escapeXML(name))
                                    .append("' type='numeric' value='")
                                   .append(escapeXML(value.toString()))
                                    .append("' />\n");
                                } else if (type == 3) {
                                   propsBuffer.append("  <property name='")
                                   .append(escapeXML(name))
                                    .append("' type='int' value='")
                                   .append(escapeXML(value.toString()))
                                   .append("' />\n");
                                } else if (type == 0) {
                                   propsBuffer.append("  <property name='")
                                   .append(escapeXML(name))
                                   .append("' type='string' value='")
                                   .append(escapeXML(value.toString()))
                                   .append("' />\n");
                                } else if (type == 2) {
                                   propsBuffer.append("  <property name='")
                                   .append(escapeXML(name))
                                   .append("' type='list' value='")
                                   .append(escapeXML(value.toString()))
                                   .append("' />\n");
                                } else if (type == 6) {
                                   propsBuffer.append("  <property name='")
                                   .append(escapeXML(name))
                                   .append("' type='date' value='")
                                   .append(escapeXML(value.toString()))
                                   .append("' />\n");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Even with null or empty input the result is a valid, empty properties document.
        propsBuffer.append("</properties>\n");

        return propsBuffer.toString();
    }

    /**
     * Maps each dotted line-item path to its commerce item key; it is filled during the walk.
     */
    public Map getCommerceKeyMap() {
      return m_lineItemMap;
    }


    private void walkItems(String name, ILineItem currentItem, boolean bSkipvalidation) throws ConfiguratorException, BadTypeException {

        // A null item ends this branch of the walk.
        if(currentItem==null) {
            return;
        }

        ArrayList children = null;
        String path = null;
        // For example, prefix "Root" and item "Opt" give "Root.Opt"; at the root the prefix is
        // empty and the path is just the item name.
        if (name.length() > 0) {
            path = name + '.' + currentItem.getName();
        } else {
            path = currentItem.getName();
        }
        IItemBean ib = null;
        String specialProp=null;  // UI: UEV ATTACH
        String subModel=null;

        String commerceKey = null;
        // The commerce key is recorded for every item that has one, whether or not the model
        // lookup later succeeds.
        if ((commerceKey = currentItem.getCommerceItemKey())!= null) {
          m_lineItemMap.put(path, commerceKey);
        }


        // Only items with a positive quantity that were not picked by rules are looked up. Others
        // keep ib null, so they add no pick, but their children are still walked by the last else
        // branch.
        if(currentItem.getQuantity()>0 && !(currentItem.getIsRulePicked())) {
        try {
          ib = m_model.getObject(path);
          if (ib!= null)
            specialProp=ib.getStringProperty("UI: UEV ATTACH");
        } catch (ConfiguratorException ce) {
          // A failed lookup is only logged here; the null bean below is what marks the pick as
          // invalid.
          log.warn(" Controller - punched in with a pick that is no longer valid:"+path);
        }
        if (ib==null) {
                     // An unresolved item is kept as a punch-in error and contributes no pick.
                     m_invalidPicks.add(currentItem);
                   }
        }
        
        if (ib != null) {
          // A blank submodel name counts as no submodel.
          subModel = ib.getStringProperty("CONFIG: SUBMODEL NAME");
          if (subModel!=null)
            if (subModel.trim().length()==0) {
              subModel=null;
            }
        } 
        

        // For a type 1 bean with a submodel, each child line item becomes a new option item under
        // the option class. This if is not part of the chain below, so for the same bean the
        // default branch also runs: it overwrites the key entry with its ratio-adjusted quantity
        // and walks the children.
        if (ib != null && subModel != null && ib.getType() == 1) {
            String key = String.valueOf(ib.getId());
            IOptionClassBean ocb = (IOptionClassBean)ib;
            children = ocb.getChildren();

                // Loop through each line item specified:
                // create an option item reflecting the line item, add it to the option class
                // and store its qty under the new option's id.

                ArrayList lineItemList = currentItem.getLineItems();
                int amount = lineItemList.size();
                for(int i=0;i<amount;i++) {
                      OptionItemBean oib = new OptionItemBean();
                      ILineItem subItem = (ILineItem) lineItemList.get(i);
                      String newItemName = subItem.getName();
                      String newItemDesc = subItem.getDescription();
                      String subkey = null;
                      // Every new item copies the class's submodel name and its return and
                      // validation settings.
                      String mName = ocb.getStringProperty("CONFIG: SUBMODEL NAME");

                      oib.setName(newItemName);
                      oib.setDescription(newItemDesc);
                      oib.set("CONFIG: SUBMODEL NAME", mName);
                      // copy the submodel return setting from the option class
                      oib.set("CONFIG: SUBMODEL RETURN", ocb.getStringProperty("CONFIG: SUBMODEL RETURN"));
                      // copy the submodel validation setting from the option class
                      oib.set("CONFIG: VALIDATE SUBMODEL", ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL"));
                      // set the DISABLE SUBMODEL VALIDATION ON SUBMODEL
                      // RETURN property
                      oib.set("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN", ocb.getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN"));
                      // Generated items are flagged to be left out of quotes.
                      oib.set("UI: IGNORE IN QUOTE", "yes");
                        // The child's item id must parse as an int, or a NumberFormatException
                        // escapes.
                        m_model.addObject(ocb, oib, Integer.parseInt(subItem.getItemId()));
                        // The new option's id is read only after it has been added to the model.
                        subkey = String.valueOf(oib.getId());
                        m_picks.put(subkey, new Integer(subItem.getQuantity()));
                        
                  }
                  
            m_picks.put(key, new Integer(currentItem.getQuantity()));
            

        }

            // Type 2 "filelist" options store their quantity, then join the child values with
            // newlines under "uev" plus the id. For example, children "a" and "b" give "a\nb". An
            // empty leading value is replaced by the next one, so "" then "b" gives "b". None of
            // these value branches walk the children.
            if (ib != null && (children = currentItem.getLineItems()) != null && ib.getType() == 2 && currentItem.getValue() != null &&
                     currentItem.getValue().equals("filelist")) {

            String values = null;
            String key = String.valueOf(ib.getId());
            m_picks.put(key, new Integer(currentItem.getQuantity()));
                        
                        for (int i = 0; i < children.size(); i++) {
                            ILineItem il = (ILineItem)children.get(i);
                            if (values == null || values.length() == 0) {
                               values = il.getValue();
                            } else {
                               values = values + "\n" + il.getValue();
                            }
                        }
                        m_picks.put("uev" + ib.getId(), values);
        } else
            
            if (ib != null && (children = currentItem.getLineItems()) != null && ib.getType() == 2 && currentItem.getValue() != null &&
                     currentItem.getValue().equals("notes")) {

                String values = null;
                String key = String.valueOf(ib.getId());

                m_picks.put(key, new Integer(currentItem.getQuantity()));
                
                for (int i=0; i<children.size(); i++) {
                  ILineItem il = (ILineItem)children.get(i);
                  if (values==null || values.length()==0) {
                    values=il.getValue();
                  } else {
                    values=values+"\n"+il.getValue();
                  }
                }
                m_picks.put("uev"+ib.getId(), values);
                     
            } else

          if (ib != null && (children = currentItem.getLineItems()) != null && ib.getType() == 2 && currentItem.getValue() != null &&
                   currentItem.getValue().equals("fileupload")) {

              String values = null;
              String key = String.valueOf(ib.getId());

              m_picks.put(key, new Integer(currentItem.getQuantity()));

              for (int i=0; i<children.size(); i++) {
                ILineItem il = (ILineItem)children.get(i);
                if (values==null || values.length()==0) {
                  values=il.getValue();
                } else {
                  values=values+"\n"+il.getValue();
                }
              }
              m_picks.put("uev"+ib.getId(), values);

            } else

            if (ib != null && (children = currentItem.getLineItems()) != null && ib
                .getType() == 2 && subModel != null &&
                subModel.trim().length() > 0) {

                String key = String.valueOf(ib.getId());

                // this is a submodel option
                // the incoming configuration data is now resident in the line item structure.
                // build a configuration document from it, validate it unless skipped,
                // and attach the configuration and the resulting properties to the option.


                IConfiguredItem configTransfer = (IConfiguredItem) OMWrapper
                    .getObject(IConfiguredItem.class);
                ILineItemContainer container = (ILineItemContainer)OMWrapper
                    .getObject(ILineItemContainer.class);
                ArrayList childList = currentItem.getLineItems();
                String subModelConfiguration = null;

                String mName = ib.getStringProperty("CONFIG: SUBMODEL NAME");

                // test if the property "CONFIG: DISABLE SUBMODEL VALIDATION ON
                // SUBMODEL RETURN" is set
                if (bSkipvalidation) {
                       // check the itembean and see if this property is false,
                       // override global if it is
                   String disableProp = ib.getStringProperty(
                         "CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN");
                   if (!("true".equalsIgnoreCase(disableProp)) &&
                       !("yes".equalsIgnoreCase(disableProp))) {
                           bSkipvalidation=false;
                   }
                }
                ArrayList props = new ArrayList();
                ArrayList traceLog = new ArrayList();
                String subProps = null;
                // Child quantities are stored relative to one unit of this option.
                int qtyDivisor = currentItem.getQuantity();
                // With no children, no nested configuration or properties are set; only the pick
                // is recorded.
                if (childList.size() > 0) {

                    ArrayList subitems=null;

                    container.setModelName(mName);

                    for (int i = 0; i < childList.size(); i++) {
                        ILineItem li = (ILineItem)childList.get(i);
                        container.addLineItem(li);
                    }

                    // adjust child qtys here.

                    subitems=container.getAllLineItems();
                    // Integer division: with a parent quantity of 2, a child quantity of 6 becomes
                    // 3 and 5 becomes 2.
                    for (int i = 0; i < subitems.size(); i++) {
                        ILineItem li = (ILineItem)subitems.get(i);
                        li.setQuantity(li.getQuantity()/qtyDivisor);                        
                    }


                    try {
                        // The container, with its adjusted quantities, is written as UTF-8 XML.
                        subModelConfiguration = configTransfer.toXML(container,
                           "UTF-8");
                    } catch (ConfiguredItemException ex) {
                        throw new ConfiguratorException(ex);
                    }
                    ib.setNestedConfiguration(subModelConfiguration);
                    // Validation fills traceLog and props. When it is skipped, props stays empty
                    // and the nested properties document has no entries.
                    if (bSkipvalidation == false) {
                        m_configurator.validate(subModelConfiguration,
                                                traceLog, props);
                    }

                    // Scope is checked against the parent model, not the submodel.
                    subProps = buildSubProperties(props, m_model);

                    ib.setNestedProperties(subProps);
                }

                m_picks.put(key, new Integer(currentItem.getQuantity()));
                if (currentItem.getValue() != null && currentItem.getValue()
                    .length() > 0) {
                    // A non-empty line-item value is kept as the user-entered value for the
                    // option.
                    m_picks.put("uev" + ib.getId(), currentItem.getValue());
                }

            } else
                // Default Processing
                if (ib != null) {
                    String key = String.valueOf(ib.getId());   
                    
                    // Quantities are scaled back by the ratio. For example, qty 10 with r 4 gives
                    // Math.round(2.5) = 3. When only the raw ratio differs from 1, dividing by r =
                    // 1 leaves the quantity unchanged.
                    double r=ib.getRatio();
                    double rr=ib.getRawRatio();
                    int qty=currentItem.getQuantity();
                    
                    if ((r != 1)||  (rr !=1)) {
                        double nqty=Math.round(qty / r);
                        if (log.isDebugEnabled()) log.debug("r="+r+" rr="+rr+" qty="+qty+" nqty="+nqty);
                        qty= (int) nqty;
                    }
                    m_picks.put(key, new Integer(qty));
                    if (currentItem.getValue() != null && currentItem
                        .getValue().length() > 0) {
                        m_picks.put("uev" + ib.getId(), currentItem.getValue());
                    }
                    
                    // if the option class has children but the line item has none, put
                    // an integer set to -1, to handle the condition where a user
                    // may have removed all the items from an option class.
                    try {
                         IItemBean anObj = null;
                         IOptionClassBean optionClass = null;
                         
                         // The bean is looked up again by its full name. If it is an option class
                         // with children but the line item has an empty child list, a marker is
                         // stored; for id 42 the key is "42none" and the value is -1.
                         if ((anObj = m_model.getObject(ib.getFullName()))!=null) {
                             if (anObj.getType() == 1) {
                                 optionClass = (IOptionClassBean) anObj;
                                 if (optionClass != null && optionClass.getChildren().size() > 0 && (children = currentItem.getLineItems()) != null &&  children.size()==0) {
                                    m_picks.put("" + ib.getId() + "none", new Integer(-1));
                                 }
                             }
                         }
                    } catch (Exception e) {
                        throw new ConfiguratorException(e);
                    }

                    // The current path becomes the prefix for the children, so their paths nest
                    // under it.
                    if ((children = currentItem.getLineItems()) != null) {
                        for (int i = 0; i < children.size(); i++) {
                            walkItems(path, (ILineItem)children.get(i), bSkipvalidation);
                        }
                    }
                } else {
                    // Unresolved, zero-quantity or rule-picked items are still descended, so their
                    // children can still produce picks.
                    if ((children = currentItem.getLineItems()) != null) {
                        for (int i = 0; i < children.size(); i++) {
                            walkItems(path, (ILineItem)children.get(i), bSkipvalidation);
                        }
                    }
                    
                    
                }

    }
}
