/*
 * Loads validation rules from up to two properties files named by servlet init parameters and
 * registers them with the application's SCValidator. A constructor captures the servlet config or
 * context and looks up the validator. loadAll then reads the base file, then the extension file,
 * and hands over to SICParamValueValidationRulesInjector. Each file is parsed on its own: keys of
 * the form type.SCVALIDATOR.name.KIND are split by regex. Java rules are instantiated and added at
 * once, while list, length and null settings are gathered into one SCRegexValidationRule per type
 * and name, which is added after all of that file's keys are read.
 */
package com.selnolia.security.xss;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class SICValidationRulesInjector {

    private static final Logger log = Logger.getLogger(SICValidationRulesInjector.class);

    /**
     * Validator for the application ID taken from the servlet context; it stays null when the
     * ServletConfig constructor receives null.
     */
    private SCValidator scValidator = null;

    private Properties sicValidationRuleProperties = null;
    private Properties sicExtnValidationRuleProperties = null;

    private ServletConfig servletConfig = null;
    private ServletContext servletContext = null;

    /**
     * Names of the init parameters whose values are the resource paths of the base and extension
     * rule files.
     */
    private static final String PROP_FILE_NAME_CONTEXT_PARAM = "sic-input-type-validation-rule-properties";
    private static final String EXTN_PROP_FILE_NAME_CONTEXT_PARAM = "sic-input-type-validation-rule-properties-extn";

    public SICValidationRulesInjector(ServletContext servletContext) {
        this.servletContext = servletContext;
        scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
    }

    /**
     * A null config leaves config, context and validator all null, so loadAll then does nothing.
     */
    public SICValidationRulesInjector(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        if (this.servletConfig != null) {
            ServletContext servletContext = this.servletConfig.getServletContext();
            this.servletContext = servletContext;
            scValidator = SCValidator.getInstanceFor(SCUIWebValidationUtils.getApplicationID(servletContext));
        }
    }

    /**
     * The extension file is parsed after the base file's rules have been added, so its first key
     * for a given type and name calls removeRules for that pair again before adding its own rules.
     */
    public void loadAll() {
        if ((servletConfig != null) || (servletContext != null)) {
            addValidationRules();
            addExtensionValidationRules();
            // When a config is present it is passed on in preference to the context, which in that
            // case was obtained from the same config.
            if (servletConfig != null) {
                SICParamValueValidationRulesInjector ruleInjector = new SICParamValueValidationRulesInjector(servletConfig);
                ruleInjector.loadAll();
            } else {
                if (servletContext != null) {
                    SICParamValueValidationRulesInjector ruleInjector = new SICParamValueValidationRulesInjector(servletContext);
                    ruleInjector.loadAll();
                }
            }
        }
    }

    private void addExtensionValidationRules() {
        sicExtnValidationRuleProperties = initInputTypeValidationProperties(EXTN_PROP_FILE_NAME_CONTEXT_PARAM);
        parseProperties(sicExtnValidationRuleProperties, scValidator);
    }

    private void addValidationRules() {
        sicValidationRuleProperties = initInputTypeValidationProperties(PROP_FILE_NAME_CONTEXT_PARAM);
        parseProperties(sicValidationRuleProperties, scValidator);
    }

    /**
     * Returns an empty Properties when the parameter is unset, the resource is absent or reading
     * fails; a failure partway may keep the keys read before it. An empty result makes
     * parseProperties add nothing.
     */
    private Properties initInputTypeValidationProperties(String fileNameContextParam) {
        Properties props = new Properties();
        ServletContext servletContext = null;
        if (servletConfig != null) {
            servletContext = servletConfig.getServletContext();
        } else {
            servletContext = this.servletContext;
        }
        // With a ServletConfig the servlet's own init parameter is read, not the context parameter
        // of the same name.
        String propertyFileName = (servletConfig != null) ? servletConfig.getInitParameter(fileNameContextParam)
                : servletContext.getInitParameter(fileNameContextParam);
        log.debug("propertyFileName=" + propertyFileName);
        if (propertyFileName == null) {
            log.warn("Configuration not found for Parameter Value Validation Rules propertyFileName");
            return props;
        }
        // Class-relative lookup comes first: a path without a leading slash resolves inside this
        // class's package. The class-loader fallback below resolves the path from the classpath
        // root instead.
        InputStream stream = getClass().getResourceAsStream(propertyFileName);
        if (stream != null) {
            // try-with-resources closes the stream even when load throws.
            try (InputStream in = stream) {
                log.debug("Loading input-type specific validation-rules from property-file : " + propertyFileName);
                props.load(in);
            } catch (InvalidPropertiesFormatException e) {
                log.warn(e);
            } catch (IOException e) {
                log.warn(e);
            }
        } else {
            stream = SICValidationRulesInjector.class.getClassLoader().getResourceAsStream(propertyFileName);
            if (stream != null) {
                try (InputStream in = stream) {
                    log.debug("Loading input-type specific validation-rules from property-file : " + propertyFileName);
                    props.load(in);
                } catch (InvalidPropertiesFormatException e) {
                    log.warn(e);
                } catch (IOException e) {
                    log.warn(e);
                }
            } else {
                log.warn("No input-type validation rules loaded from property-file : " + propertyFileName);
            }
        }
        return props;
    }

    private void parseProperties(Properties properties, SCValidator validator) {

        // Group 1 is the input type, group 2 the input name and group 3 the kind; group 1 stops at
        // the first .SCVALIDATOR. in the key. Only these kinds accept a trailing -N, so several
        // patterns can be given for one name:
        // HTTPParameterValue.SCVALIDATOR.email.W_LIST_REG_EXP-2 gives type HTTPParameterValue,
        // name email, kind W_LIST_REG_EXP.
        String validatorPatternStr = "^(.+?)(?:\\.SCVALIDATOR\\.)(.+?)(?:\\.((W_LIST_REG_EXP|B_LIST_REG_EXP|JAVA_IMPL)))(?:-\\d*)?$";
        // Length and null keys take no suffix, so MAX_LENGTH-1 matches neither pattern and is
        // skipped. For example, HTTPParameterValue.SCVALIDATOR.userId.MAX_LENGTH=40 sets a maximum
        // length of 40 on the pending rule for userId.
        String otherPropertiesStr = "^(.+?)(?:\\.SCVALIDATOR\\.)(.+?)(?:\\.((MAX_LENGTH|MIN_LENGTH|ALLOW_NULL)))$";
        // Maps input type to input name to the rule being built; the process methods fill it and
        // the loop after the key scan hands it to the validator.
        HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap = new HashMap<String, HashMap<String, SCRegexValidationRule>>();
        HashSet<String> replacedNames = new HashSet<String>();

        // CASE_INSENSITIVE accepts SCVALIDATOR and the kind words in any case, which is why the
        // kind checks below use equalsIgnoreCase.
        Pattern validatorPattern = Pattern.compile(validatorPatternStr, Pattern.CASE_INSENSITIVE);
        Pattern otherPattern = Pattern.compile(otherPropertiesStr, Pattern.CASE_INSENSITIVE);

        for (Iterator<?> it = properties.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String value = properties.getProperty(key);

            // Keys with null or blank values are ignored entirely, so they trigger no removal
            // either.
            if (isVoid(value))
                continue;

            String inputType = null;
            String inputName = null;
            String propertyType = null;

            Matcher matcher = validatorPattern.matcher(key);

            if (matcher.matches()) {
                inputType = matcher.group(1);
                inputName = fixInputName(matcher.group(2));
                propertyType = matcher.group(3);
            } else {
                matcher = otherPattern.matcher(key);
                if (matcher.matches()) {
                    inputType = matcher.group(1);
                    inputName = fixInputName(matcher.group(2));
                    propertyType = matcher.group(3);
                }
            }

            // Keys matching neither pattern are skipped without any log entry.
            if (isVoid(inputType) || isVoid(inputName) || isVoid(propertyType)) {
                continue;
            }

            // the rules of a name are replaced once per file, so that its later keys keep its earlier Java rule
            if (replacedNames.add(inputType + "." + inputName)) {
                // The removal runs before this key is processed, so it precedes every rule this
                // file adds for the pair.
                validator.removeRules(inputName, inputType);

                // The reserved names additionally call removeDefaultRules or removeGlobalRules for
                // the input type.
                if ("_default_".equalsIgnoreCase(inputName)) {
                    validator.removeDefaultRules(inputType);
                }

                if ("_global_".equalsIgnoreCase(inputName)) {
                    validator.removeGlobalRules(inputType);
                }
            }

            // JAVA_IMPL rules go straight into the validator; every other kind only updates the
            // pending regex rule.
            if ("JAVA_IMPL".equalsIgnoreCase(propertyType)) {
                processJavaRule(inputType, inputName, value, validator);
            } else {
                if ("W_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {
                    processWhiteListPattern(inputType, inputName, value, regExRulesMap);
                } else {
                    if ("B_LIST_REG_EXP".equalsIgnoreCase(propertyType)) {
                        processBlackListPattern(inputType, inputName, value, regExRulesMap);
                    } else {
                        if ("MAX_LENGTH".equalsIgnoreCase(propertyType)) {
                            processMaxLength(inputType, inputName, value, regExRulesMap);
                        } else {
                            if ("MIN_LENGTH".equalsIgnoreCase(propertyType)) {
                                processMinLength(inputType, inputName, value, regExRulesMap);
                            } else {
                                if ("ALLOW_NULL".equalsIgnoreCase(propertyType)) {
                                    processAllowNull(inputType, inputName, value, regExRulesMap);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Each pending rule is added once per type and name after all keys of the file are read,
        // so the order of keys within the file does not change the merged rule.
        for (String inputType : regExRulesMap.keySet()) {
            HashMap<String, SCRegexValidationRule> m = regExRulesMap.get(inputType);
            for (String inputName : m.keySet()) {
                SCRegexValidationRule rule = m.get(inputName);
                rule.setName(inputName);
                validator.addRule(rule, inputType);
            }
        }

    }

    /**
     * Only Y, TRUE or YES, in any case, give true; any other non-blank value, such as N or 1,
     * gives false.
     */
    private void processAllowNull(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        boolean allowNull = false;

        if ("Y".equalsIgnoreCase(val) || "TRUE".equalsIgnoreCase(val) || "YES".equalsIgnoreCase(val)) {
            allowNull = true;
        } else
            allowNull = false;

        SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
        rule.setAllowNull(allowNull);
    }

    /**
     * Integer.parseInt throws NumberFormatException on a value such as 10px; it is not caught
     * here, so it propagates out of loadAll.
     */
    private void processMinLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
        rule.setMinimumLength(Integer.parseInt(val));
    }

    /**
     * Parses the value the same way as processMinLength, with the same exception on non-numeric
     * input.
     */
    private void processMaxLength(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
        rule.setMaximumLength(Integer.parseInt(val));
    }

    /**
     * Each key adds one pattern, so B_LIST_REG_EXP-1 and B_LIST_REG_EXP-2 both accumulate on the
     * same rule.
     */
    private void processBlackListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
        rule.addBlacklistPattern(val);
    }

    /**
     * Keys with different -N suffixes each add their pattern to the one shared rule.
     */
    private void processWhiteListPattern(String inputType, String inputName, String val, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        SCRegexValidationRule rule = fetchRegexValidationRule(inputType, inputName, regExRulesMap);
        rule.addWhitelistPattern(val);
    }

    /**
     * Creates the per-type map and the rule on first use, so every list, length and null key for
     * one type and name configures the same rule object.
     */
    private SCRegexValidationRule fetchRegexValidationRule(String inputType, String inputName, HashMap<String, HashMap<String, SCRegexValidationRule>> regExRulesMap) {
        HashMap<String, SCRegexValidationRule> rulesMap = null;
        if (regExRulesMap.containsKey(inputType)) {
            rulesMap = regExRulesMap.get(inputType);
        } else {
            rulesMap = new HashMap<String, SCRegexValidationRule>();
            regExRulesMap.put(inputType, rulesMap);
        }
        if (rulesMap.containsKey(inputName)) {
            return rulesMap.get(inputName);
        }
        SCRegexValidationRule rule = new SCRegexValidationRule();
        rule.setName(inputName);

        rulesMap.put(inputName, rule);
        return rule;
    }

    /**
     * Class.forName resolves the value as a fully qualified class name, and newInstance needs an
     * accessible no-argument constructor. Each caught failure is rethrown unchecked, which stops
     * processing of the remaining keys and files.
     */
    private void processJavaRule(String inputType, String inputName, String impl, SCValidator validator) {
        try {
            Class validationClass = Class.forName(impl);
            ISCValidationRule validationRule = (ISCValidationRule) validationClass.newInstance();
            validationRule.setName(inputName);

            validator.addRule(validationRule, inputType);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not Found Exception while initializing validation class for " + impl, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Instantiation Exception while initializing validation class for " + impl, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Illegal Access Exception while initializing validation class for " + impl, e);
        } catch (ClassCastException e) {
            throw new RuntimeException("Class Cast Exception while initializing validation class for " + impl, e);
        }
    }

    /**
     * True for null or for a string that is empty after trimming.
     */
    private boolean isVoid(String s) {
        return (s == null) || (s == "") || ("").equals(s.trim());
    }

    /**
     * Maps any casing of the two reserved names to lowercase, e.g. _DEFAULT_ to _default_, so they
     * match the checks in parseProperties; other names are kept as written.
     */
    private String fixInputName(String name) {
        if (name == null) {
            return null;
        }

        if ("_default_".equalsIgnoreCase(name)) {
            return "_default_";
        }
        if ("_global_".equalsIgnoreCase(name)) {
            return "_global_";
        }

        return name;
    }
}
