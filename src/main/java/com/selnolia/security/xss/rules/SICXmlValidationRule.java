/*
 * Validates an XML string by parsing it with SCXmlUtils and checking each attribute of the root
 * and of every descendant element, depth first. Attribute names and values are canonicalized with
 * a lazily built, shared ESAPI encoder, and the values go to the application's validation helper
 * as "HTTPParameterValue". Element text is never visited. Input that cannot be parsed raises
 * SCValidationException with the key "error_input_xml_format". The context passed to getValidInput
 * is kept in an instance field, and the attribute checks read it from there.
 */
package com.selnolia.security.xss.rules;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SICXmlValidationRule extends SCJavaValidationRule <SCUIWebValidationContext> {
	
	private static final Logger log = Logger.getLogger(SICXmlValidationRule.class);
	
	/**
	 * Set by each getValidInput call and used as the context of canonicalization errors in
	 * validateXMLAtribs.
	 */
	private String context = "";

	public String getValidInput(String context, String xmlValue) throws SCValidationException {
		
		// One line is logged either way; debug being enabled only changes its level.
		if(log.isDebugEnabled()) {
			log.debug("Validating XML-Format for context : " + context);
		} else {
			log.info("Validating XML-Format for context : " + context);
		}
		
		this.context = context;
		
		// Empty input, or the literal "null" in any letter case, is returned without parsing.
		if(YFCCommon.isVoid(xmlValue) || xmlValue.equalsIgnoreCase("null")) return xmlValue;
		
		SCUIWebValidationContext validationContext = getValidationContext();
		
		Document xmlDoc = SCXmlUtils.createFromString(xmlValue);
		
		// A null document is taken to mean the input is not well-formed XML.
		if(xmlDoc == null) {
			SCValidationException ex = new SCValidationException("error_input_xml_format",
	                    "Input does not conform to proper XML format for characters: context=" + context + ", type=" + getName() + ", input=" + xmlValue,
	                    context);  
			throw ex;
		}
		
		// The root's own attributes are checked here because validateChildXMLAtribs visits only
		// child elements.
		NamedNodeMap attribs = xmlDoc.getDocumentElement().getAttributes();
		
		validateXMLAtribs ( attribs, validationContext);
		
		validateChildXMLAtribs ( xmlDoc.getDocumentElement(), validationContext );
		return xmlValue;
	}

	/**
	 * Checks each child's attributes before recursing into that child, so elements are handled in
	 * document order. Recursion depth equals nesting depth.
	 */
	private void validateChildXMLAtribs(Element documentElement, SCUIWebValidationContext validationContext) throws SCValidationException {
		Iterator<Element> childElems = SCXmlUtils.getChildren(documentElement);
		while (childElems.hasNext()) {
			Element elem = childElems.next();
			NamedNodeMap attribs = elem.getAttributes();
			validateXMLAtribs ( attribs, validationContext);
			validateChildXMLAtribs(elem, validationContext);
		}
	}
	
	private void validateXMLAtribs(NamedNodeMap attribs ,SCUIWebValidationContext validationContext) throws SCValidationException {
		for(int i=0;i<attribs.getLength();i++) {
			Node n = attribs.item(i);
			// Null for attributes that are not in a namespace.
			String nodeNamespace = n.getNamespaceURI();
			String name = n.getNodeName();
			String value = n.getNodeValue();
			
			// Canonicalized before validation so encoded characters are checked in decoded form.
			// The name is used only as a label and as a rule key.
			name = myCanonicalize(context, name);
			value = myCanonicalize(context, value);
			
			SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
			
			SCValidator scValidator = SCValidator.getInstanceFor(validationContext.getApplicationId());
		    
			// If the attribute's namespace URI has its own "HTTPParameterValue" rules, the value
			// is checked under that namespace. Otherwise it is checked under the attribute name,
			// as for an attribute with no namespace.
			ArrayList<ISCValidationRule> rules = scValidator.getRules(nodeNamespace, "HTTPParameterValue");
			
			if(rules != null && rules.size() > 0) {
				helper.getValid("HTTP parameter value (Name:"+name+")", value, nodeNamespace, "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
			} else {
				helper.getValid("HTTP parameter value (Name:"+name+")", value, name, "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
			}
				
		}
	}
	
	/**
	 * Returns an empty string whatever the input. Canonicalization for this rule happens in
	 * myCanonicalize.
	 */
	public String getSafe(String context, String input) {
		return "";
	}

	public String canonicalize(String context, String input) {
		return input;
	}

	/**
	 * An ESAPI IntrusionException for multiple or mixed encoding is rethrown as
	 * SCValidationException with the stored context.
	 */
	private String myCanonicalize(String context, String input) throws SCValidationException {
		Encoder encoder = getQueryStringEncoder();
		try {
			return encoder.canonicalize(input);
		} catch (IntrusionException e) {
			throw new SCValidationException(context + ": Invalid query string. Encoding problem detected.", "Error canonicalizing query string part", e, context);
		}
	}

	/**
	 * Unlocked fast path; only the first calls reach the synchronized builder.
	 */
	private static Encoder getQueryStringEncoder() {
		if (queryStringEncoder != null) {
			return queryStringEncoder;
		}
		
		return createAndReturnEncoder();
	}

	/**
	 * Checks again under the lock so that concurrent first callers build a single encoder from the
	 * codecs registered as "percentageCodec" and "javascriptCodec".
	 */
	private static synchronized Encoder  createAndReturnEncoder() {
		if (queryStringEncoder != null) {
			return queryStringEncoder;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(SCCodecsManager.getCodec("percentageCodec").getClass().getName());
		list.add(SCCodecsManager.getCodec("javascriptCodec").getClass().getName());
		queryStringEncoder = new DefaultEncoder(list);
		return queryStringEncoder;
	}
		
	/**
	 * Static and separate from the encoder held by the URL rule, so each class builds its own
	 * encoder once.
	 */
	private static Encoder queryStringEncoder = null;	
}
