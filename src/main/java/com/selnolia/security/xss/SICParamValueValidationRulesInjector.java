/*
 * Loads whitelist validation rules for HTTP parameter values from two properties files and
 * registers them with the application's shared validator. Each file name comes from an init
 * parameter, read from the servlet config when one was given and otherwise from the servlet
 * context. Base-file entries whose key also appears in the extension file are skipped, so the
 * extension's rule is the one registered. Keys ending in JAVA_IMPL name a rule class to
 * instantiate; all other keys map to a regex whitelist pattern.
 */
package com.selnolia.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * This is part of the mapping files solution for adding validation rules
 * for a particular simple type parameter or attribute.
 * This class initializes the properties for the simple type parameters.
 */
public class SICParamValueValidationRulesInjector {
	
	
	private static final Logger log = Logger.getLogger(SICParamValueValidationRulesInjector.class);
	/**
	 * Shared per application id; stays null when built from a null ServletConfig, and then both
	 * sources are null so loadAll returns at once.
	 */
	private SCValidator scValidator = null;
	private Properties sicParamValueValidationRuleProperties = null;	
	private Properties sicParamValueExtnValidationRuleProperties = null;
	
	private ServletConfig servletConfig = null;
	private ServletContext servletContext = null;	
	
	private static final String PROP_FILE_NAME_CONTEXT_PARAM = "sic-param-value-validation-rule-properties";
	private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "sic-param-value-validation-rule-properties-extn";

		
	public SICParamValueValidationRulesInjector(ServletContext servletContext)
	{	
		this.servletContext = servletContext;		
		scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
	}	

	public SICParamValueValidationRulesInjector(ServletConfig servletConfig)
	{	
		this.servletConfig = servletConfig;		
		if(servletConfig != null) {
			ServletContext servletContext = servletConfig.getServletContext();				
			scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
		}
	}
	
	/**
	 * Base rules go first, then extension rules; each add removes existing rules for that
	 * parameter, so extension entries replace anything registered under the same name.
	 */
	public void loadAll() {
		if(this.servletConfig == null && this.servletContext == null) {
			return;
		}
		addParamValueValidationRules();
		
		addParamValueExtensionValidationRules();
	}
	
	private void addParamValueExtensionValidationRules()
	{    
		this.sicParamValueExtnValidationRuleProperties = initParamValueValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);		
		Enumeration<String> propKeys = (Enumeration<String>) this.sicParamValueExtnValidationRuleProperties.propertyNames(); 
		while (propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
			String whiteListRegex = this.sicParamValueExtnValidationRuleProperties.getProperty(paramName);
			addParamValueRule(paramName, whiteListRegex);
		}  
	}
	
	/**
	 * The extension file is read here only to know which base keys to skip;
	 * addParamValueExtensionValidationRules reads it again to register its entries.
	 */
	private void addParamValueValidationRules()
	{    
		// First get the extension properties (which will override the base properties)
		this.sicParamValueExtnValidationRuleProperties = initParamValueValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);
		
		// Now get the base properties and skip certain property if they are in the extn properties
		this.sicParamValueValidationRuleProperties = initParamValueValidationProperties(PROP_FILE_NAME_CONTEXT_PARAM);
		Enumeration<String> propKeys = (Enumeration<String>) this.sicParamValueValidationRuleProperties.propertyNames(); 
		while (propKeys.hasMoreElements()) {
			String paramName = propKeys.nextElement();
			if(this.sicParamValueExtnValidationRuleProperties.containsKey(paramName)) {
				continue; 
			}
			String whiteListRegex = this.sicParamValueValidationRuleProperties.getProperty(paramName);
			addParamValueRule(paramName, whiteListRegex);
		}   
	} 
	
	/**
	 * Returns an empty Properties when the init parameter is missing or the resource is not found,
	 * and read errors are logged rather than thrown, so a missing file just means no rules.
	 */
	private Properties initParamValueValidationProperties(String fileNameContextParam)
	{
		Properties props = new Properties();
		ServletContext servletContext = null;
		if(this.servletConfig != null) {
			servletContext = this.servletConfig.getServletContext();
		}
		else {
			servletContext = this.servletContext;
		}
		String propertyFileName = null;
		if(this.servletConfig != null) {
			propertyFileName = this.servletConfig.getInitParameter(fileNameContextParam);
		}
		else {
			propertyFileName = servletContext.getInitParameter(fileNameContextParam);
		}
		log.debug("propertyFileName=" + propertyFileName);
		if (propertyFileName == null) {
			log.warn("Cannot find propertyFileName configuration for Parameter Value Validation Rules");
			return props;
		}
		// Class.getResourceAsStream resolves a name without a leading slash relative to this
		// class's package; the class-loader fallback below resolves it from the classpath root.
		InputStream stream = this.getClass().getResourceAsStream(propertyFileName);
		if (stream != null) {
			try (InputStream in = stream) {
				log.debug("Loading param-value specific validation-rules from property-file : " + propertyFileName);
				props.load(in);
			} catch (InvalidPropertiesFormatException e) {			
				log.warn(e);
			} catch (IOException e) {
				log.warn(e);
			}
		}
		else {
			stream = SICValidationRulesInjector.class.getClassLoader().getResourceAsStream(propertyFileName);
			if (stream != null) {
				try (InputStream in = stream) {
					log.debug("Loading param-value specific validation-rules from property-file : " + propertyFileName);
					props.load(in);
				} catch (InvalidPropertiesFormatException e) {			
					log.warn(e);
				} catch (IOException e) {
					log.warn(e);
				}
			}			
			else {
				log.warn("No input-type validation rules loaded from property-file : " + propertyFileName);
			}
		}		
		return props;
	}
	
	
	/**
	 * For a JAVA_IMPL key the suffix and the one character before it are cut off, so
	 * orderId.JAVA_IMPL gives orderId, and the value is a class name. Otherwise the value is a
	 * whitelist regex and null values pass. Either way existing HTTPParameterValue rules for that
	 * name are removed first, so reloading replaces rather than stacks rules.
	 */
	private void addParamValueRule(String paramName, String value)	{
		if (paramName.endsWith("JAVA_IMPL")) {
			int index = paramName.indexOf("JAVA_IMPL");
			paramName = paramName.substring(0, index - 1);
			scValidator.removeRules(paramName, "HTTPParameterValue");
			processJavaRule("HTTPParameterValue", paramName, value, scValidator);			
		} else {
			SCRegexValidationRule rule = new SCRegexValidationRule();
			rule.setName(paramName);
			rule.addWhitelistPattern(value);
			rule.setAllowNull(true);
			scValidator.removeRules(paramName, "HTTPParameterValue");
			scValidator.addRule(rule, "HTTPParameterValue");
		}
	}
	
	/**
	 * Instantiates the class through its no-argument constructor and registers it under inputName;
	 * any lookup, instantiation or type failure is rethrown unchecked, which stops the load.
	 */
	private void processJavaRule(String inputType, String inputName, String impl, SCValidator validator) {		
		try {
			Class validationClass = Class.forName(impl);
			ISCValidationRule validationRule = (ISCValidationRule) validationClass.newInstance();
			validationRule.setName(inputName);
			validator.addRule(validationRule, inputType);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Class not Found Exception while initializing validation class for "
					+ impl, e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Instantiation Exception while initializing validation class for " + impl, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Illegal Access Exception while initializing validation class for " + impl, e);
		} catch (ClassCastException e) {
			throw new RuntimeException("Class Cast Exception while initializing validation class for " + impl, e);
		}		
	}
}
