/*
 * Resolves the validation rules for an HTTP parameter value. The lookup tries URI-specific rules
 * first, then rules registered for the parameter name, then rules of the UI datatype bound to the
 * parameter. getDatatypeName turns a namespaced parameter name into an XML attribute path and asks
 * the UI context for its datatype. getRulesForDatatype then combines that datatype's rules with
 * the global rules.
 */
package com.selnolia.security.xss.adapters;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIURIContextRuleResolverAdapter;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.extensions.ISCUIDataType;
import com.obbenor.ui.web.framework.helpers.SCUIDataTypeHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPINameValueInputParam;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SICSubModelPunchOutRequestValidationAdapter extends SCUIURIContextRuleResolverAdapter {

    /**
     * Matches numbered names such as gzip_string_12._nestedProperties; the unescaped dot accepts
     * any single character.
     */
    private static final String GZIP_STRING_PARAM_NAME_REGEX = "gzip_string_+[\\d]+._nestedProperties";
    private static final String GZIP_STRING__CONFIG_PARAM_NAME_REGEX = "gzip_string_+[\\d]+._nestedConfiguration";
    private static final String GZIP_STRING_VALIDATION_PROP_KEY = "gzip_string.nestedProperties";

    @Override
    protected String getInputType() {
        return "HTTPParameterValue";
    }

    @Override
    public ArrayList<ISCValidationRule> getValidationRules(String name, SCValidator validator, HttpServletRequest request, HttpServletResponse response) {
        // all numbered nested gzip parameters are validated under one shared key
        if (name.matches(GZIP_STRING_PARAM_NAME_REGEX) || name.matches(GZIP_STRING__CONFIG_PARAM_NAME_REGEX)) {
            name = GZIP_STRING_VALIDATION_PROP_KEY;
        }

        if (hasURISpecifcValidationRule(name, validator, request, response)) {
            return (getURISpecificRules(name, validator, request, response));
        }

        // A non-empty rule set registered for the name takes precedence over the datatype lookup,
        // but the rules returned come from getBasicRules.
        ArrayList<ISCValidationRule> rules = validator.getRules(name, getInputType());
        if (rules != null && rules.size() > 0) {
            return (getBasicRules(name, validator, request, response));
        }

        String datatypeName = getDatatypeName(name, request, response);

        if (datatypeName == null) {
            return (getBasicRules(name, validator, request, response));
        }

        return (getRulesForDatatype(datatypeName, validator));
    }

    protected String getDatatypeName(String name, HttpServletRequest request, HttpServletResponse response) {
        String nsIdentifier = "ns:";
        String pathSeparatorRegex = "\\" + ".";
        String pathSeparator = ".";

        // Returns null for a name that does not parse as a namespaced path, which makes the caller
        // fall back to the basic rules.
        SCUIXAPINameValueInputParam specialParam = new SCUIXAPINameValueInputParam(name, nsIdentifier, pathSeparator, pathSeparatorRegex);
        if (!specialParam.isValidParam()) {
            return null;
        } else {
            String ns = specialParam.getNs();
            String[] path = specialParam.getPath();
            name = "xml:" + ns + ":";
            // Builds xml:ns: followed by the path, with the last element turned into an attribute;
            // namespace order with path Order, Item, Id gives xml:order:/Order/Item/@Id.
            for (int i = 0; i < path.length; i++) {
                if (i == path.length - 1) {
                    name = name + "/@" + path[i];
                } else {
                    name = name + "/" + path[i];
                }
            }
        }
        SCUIContext uiContext = SCUIContextHelper.getUIContext(request, response);
        ISCUIDataType datatype = SCUIDataTypeHelper.getDataType(uiContext, name);

        if (datatype == null)
            return null;

        return (datatype.getName());
    }

    /**
     * Default rules are used only when the datatype rules and the global rules together are empty.
     */
    private ArrayList<ISCValidationRule> getRulesForDatatype(String datatypeName, SCValidator validator) {
        ArrayList<ISCValidationRule> rules = new ArrayList<ISCValidationRule>();

        rules.addAll(validator.getRules(datatypeName, "datatype"));
        rules.addAll(validator.getGlobalRules(getInputType()));

        if (rules.size() == 0) {
            rules.addAll(validator.getDefaultRules(getInputType()));
        }

        return rules;
    }
}
