/*
 * Loads the rule property files through SICValidationRulesInjector for an application with its own
 * context path, then queries SCValidator for that application. The valid helpers apply a
 * parameter's rules in order and turn a validation exception into false. The tests cover the regex
 * rule branches, extension files overriding base files, the two Java rule classes and the
 * punch-out adapter that maps parameter names to rules. loadRules must run first, because every
 * test reads the static validator and request it sets.
 */
package com.selnolia.security.xss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.selnolia.reference.apps.configurator.Fakes;
import com.selnolia.security.xss.adapters.SICSubModelPunchOutRequestValidationAdapter;
import com.selnolia.security.xss.rules.SICUrlPatternValidationRule;
import com.selnolia.security.xss.rules.SICXmlValidationRule;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rule files loaded by the injectors, the two Java rules and the adapter, for an application of their own. */
class ValidationRulesTest {

  /**
   * A context path of its own keeps this validator instance apart from the one the real webapp
   * loads.
   */
  static final String APP = "/rules-test";
  /**
   * The rule type under which most lookups below ask for a parameter's rules.
   */
  static final String VALUE = "HTTPParameterValue";
  static SCValidator validator;
  static HttpServletRequest request;

  @BeforeAll
  static void loadRules() {
    ServletContext context = Fakes.fake(ServletContext.class, new HashMap<>(), "getContextPath", APP);
    // The input-type extension is a test resource outside validation/, and the extnOverridesBase
    // checks depend on what it defines.
    Map<String, String> params = Map.of(
        "sic-input-type-validation-rule-properties", "validation/sic-input-type-validation-rules.properties",
        "sic-input-type-validation-rule-properties-extn", "validation-test-extn.properties",
        "sic-param-value-validation-rule-properties", "validation/sic-param-value-validation-rules.properties",
        "sic-param-value-validation-rule-properties-extn", "validation/sic-param-value-validation-rules-extn.properties");
    // The ServletConfig answers only these four init parameters; any other name gives null.
    new SICValidationRulesInjector(new ServletConfig() {
      public String getServletName() { return "test"; }
      public ServletContext getServletContext() { return context; }
      public String getInitParameter(String name) { return params.get(name); }
      public Enumeration<String> getInitParameterNames() { return Collections.enumeration(params.keySet()); }
    }).loadAll();
    // The validator is fetched only after loadAll, because the rules are registered under APP
    // while loading.
    validator = SCValidator.getInstanceFor(APP);
    // The Java rules read this request through their validation context, so its URI and context
    // path point inside APP.
    request = Fakes.fake(HttpServletRequest.class, new HashMap<>(), "getRequestURI", APP + "/sic/x.action", "getContextPath", APP);
  }

  /**
   * An empty rule list counts as valid; otherwise the first rule that throws makes the result
   * false.
   */
  static boolean valid(List<ISCValidationRule> rules, String input) {
    try {
      for (ISCValidationRule rule : rules) {
        // Java rules need a validation context before getValidInput, and a fresh one is set on
        // every call.
        if (rule instanceof SCJavaValidationRule) {
          ((SCJavaValidationRule<SCUIWebValidationContext>) rule).setValidationContext(new SCUIWebValidationContext(APP, request, null));
        }
        rule.getValidInput("test", input);
      }
      return true;
    } catch (SCValidationException e) {
      return false;
    }
  }

  static boolean valid(String name, String input) {
    return valid(validator.getRules(name, VALUE), input);
  }

  @Test
  void regexRuleBranches() {
    assertTrue(valid("code", "AB12"));
    assertTrue(!valid("code", "ab12"), "whitelist");
    assertTrue(!valid("code", "0001"), "blacklist");
    // "A" is rejected as too short and "ABCDEFG" (7 characters) as too long, while the 4-character
    // "AB12" passes.
    assertTrue(!valid("code", "A") && !valid("code", "ABCDEFG"), "min and max length");
    assertTrue(!valid("code", "") && !valid("code", null), "null not allowed");
    // _default_ accepts an empty value and plain text with commas and spaces, but rejects '<'.
    assertTrue(valid("_default_", "") && valid("_default_", "Matrix 7500, 8 GB") && !valid("_default_", "a<b"));
  }

  @Test
  void extnOverridesBase() {
    // Key is looked up under the datatype type, not under VALUE.
    List<ISCValidationRule> key = validator.getRules("Key", "datatype");
    assertTrue(valid(key, "123") && !valid(key, "abc"));
    // 64 characters is the largest configCacheId accepted, and 65 fails.
    assertTrue(valid("configCacheId", "a".repeat(64)) && !valid("configCacheId", "a".repeat(65)));
    assertTrue(valid("model", "Matrix/PCs/Desktops/MXDS_002D7500") && !valid("model", "a<b"));
  }

  @Test
  void javaImplRulesAreLoaded() {
    for (String name : new String[] {"ReturnURL", "CancelURL"}) {
      assertInstanceOf(SICUrlPatternValidationRule.class, validator.getRules(name, VALUE).get(0));
    }
    // One Java class serves several parameters, and each rule keeps the parameter name it was
    // registered under.
    for (String name : new String[] {"ConfigXML", "configXML", "configuration", "childprops", "gzip_string.nestedProperties"}) {
      ISCValidationRule rule = validator.getRules(name, VALUE).get(0);
      assertInstanceOf(SICXmlValidationRule.class, rule);
      assertEquals(name, rule.getName());
    }
  }

  @Test
  void urlRuleChecksUriNamesAndValues() {
    // An &amp; separator, a path in a value and a %20 escape are all still accepted.
    assertTrue(valid("ReturnURL", "http://shop.example/cart?id=7&amp;model=Matrix/PCs&x=a%20b"));
    assertTrue(valid("ReturnURL", "/sic/configHome.action"));
    assertTrue(!valid("ReturnURL", "/cart?x=%3Cscript%3E"), "value");
    assertTrue(!valid("ReturnURL", "/cart?DEBUG=maybe"), "value under the parameter's own rule");
    assertTrue(!valid("ReturnURL", "/cart?%3Cx%3E=1"), "name");
    // %253C decodes once to %3C and again to '<', so the double-encoded value is rejected.
    assertTrue(!valid("ReturnURL", "/cart?x=%253Cscript"), "double encoding");
    assertTrue(!valid("ReturnURL", "javascript:alert(1)"), "URI");
    // An empty query after the URI does not skip the check of the URI part.
    assertTrue(!valid("ReturnURL", "javascript:alert(1)?"), "URI before an empty query");
  }

  @Test
  void xmlRuleChecksNestedAttributes() {
    assertTrue(valid("ConfigXML", "<a x='1'><b y='Matrix 7500'><c z='ok'/></b></a>"));
    // The literal text "null" passes.
    assertTrue(valid("ConfigXML", "null"));
    // The parser turns &lt;script&gt; into '<script>' in an attribute three levels deep, and that
    // nested attribute is checked too.
    assertTrue(!valid("ConfigXML", "<a><b><c Description='&lt;script&gt;'/></b></a>"), "nested attribute");
    assertTrue(!valid("ConfigXML", "<a><b DEBUG='maybe'/></a>"), "attribute under its own rule");
    // The rule is called directly, because valid() would hide the exception and its message key.
    SCValidationException e = assertThrows(SCValidationException.class,
        () -> validator.getRules("ConfigXML", VALUE).get(0).getValidInput("test", "<a"));
    assertEquals("error_input_xml_format", e.getMessage());
  }

  @Test
  void adapterResolvesRules() {
    SICSubModelPunchOutRequestValidationAdapter adapter = new SICSubModelPunchOutRequestValidationAdapter();
    // Both gzip_string_N._nested names, whatever their number and suffix, resolve to the single
    // gzip_string.nestedProperties rule.
    assertEquals("gzip_string.nestedProperties", adapter.getValidationRules("gzip_string_3._nestedProperties", validator, request, null).get(0).getName());
    assertEquals("gzip_string.nestedProperties", adapter.getValidationRules("gzip_string_12._nestedConfiguration", validator, request, null).get(0).getName());
    // ns:Input:Configuration.ConfigId resolves to the Key rule, so it only accepts digits, as the
    // next check shows.
    List<ISCValidationRule> key = adapter.getValidationRules("ns:Input:Configuration.ConfigId", validator, request, null);
    assertEquals("Key", key.get(0).getName());
    assertTrue(valid(key, "42") && !valid(key, "abc"));
    assertEquals("_default_", adapter.getValidationRules("ns:Input:Other.Attr", validator, request, null).get(0).getName());
    assertEquals("model", adapter.getValidationRules("model", validator, request, null).get(0).getName());
    // uev7 matches no specific rule and falls back to _default_, as an unmatched ns:Input
    // attribute does.
    assertEquals("_default_", adapter.getValidationRules("uev7", validator, request, null).get(0).getName());
  }
}
