/*
 * Validates a URI that may carry a query string. The input is split at the first '?', and each
 * '&'-separated pair is split into a name and a value. Both are canonicalized with a shared ESAPI
 * encoder built from percent and JavaScript codecs. They are then checked by the application's
 * validation helper under the rule types "HTTPParameterValue", "HTTPParameterName" and "HTTPURI".
 * The input is always returned unchanged, so rejection comes from those helper calls or from a
 * canonicalization error.
 */
package com.selnolia.security.xss.rules;

import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;

public class SICUrlPatternValidationRule extends SCJavaValidationRule <SCUIWebValidationContext> {

	public String getValidInput(String context, String uriWithQueryString) throws SCValidationException {
		
		// Input that YFCCommon.isVoid treats as empty is returned with no checks.
		if(YFCCommon.isVoid(uriWithQueryString)) return uriWithQueryString;
		
		SCUIWebValidationContext validationContext = getValidationContext();
		SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
		
		if(uriWithQueryString.contains("?")) {
			// Only the first '?' splits the input, so "/a?x=1?y" gives uri "/a" and query "x=1?y".
			int paramStartIndex = uriWithQueryString.indexOf("?");
			String uri = uriWithQueryString.substring(0, paramStartIndex);
			String input = uriWithQueryString.substring(paramStartIndex+1, uriWithQueryString.length());
			
			// A trailing '?' with nothing after it, as in "/page?", checks the URI alone.
			if(input==null || "".equals(input)) {
				helper.getValid("HTTP URI", uri, null, "HTTPURI", validationContext.getRequest(), validationContext.getResponse());
				return uriWithQueryString;
			}
			
			String [] pairs = input.split("&");
			for(int i=0; i<pairs.length; i++) {
				String pair = pairs[i];
				// Empty pairs, such as those from "a=1&&b=2" or a trailing '&', are skipped.
				if(!"".equals(pair)) {
					String name = pair;
					String value = "";
					if(pair.contains("="))  {
						// The limit of 2 keeps later '=' in the value: "q=a=b" gives name "q" and
						// value "a=b". A bare "flag" becomes a name with an empty value.
						String [] param = pair.split("=", 2);
						name = param[0];
						value = param[1];
					}
					// Removes what is left of "&amp;" after splitting on '&': "a=1&amp;b=2" yields
					// "amp;b=2", whose name becomes "b".
					if(name.startsWith("amp;")) name = name.substring(4, name.length());
					// Both parts are canonicalized first, so encoded forms such as percent escapes
					// are validated in decoded form.
					name = myCanonicalize(context, name);
					value = myCanonicalize(context, value);
					helper.getValid("HTTP parameter value (Name:"+name+")", value, name, "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
					helper.getValid("HTTP parameter name", name, null, "HTTPParameterName", validationContext.getRequest(), validationContext.getResponse());
				}
			}
			
			helper.getValid("HTTP URI", uri, null, "HTTPURI", validationContext.getRequest(), validationContext.getResponse());
		} else {
			helper.getValid("HTTP URI", uriWithQueryString, null, "HTTPURI", validationContext.getRequest(), validationContext.getResponse());
		}

		return uriWithQueryString;
	}
	
	
	/**
	 * Returns an empty string whatever the input. Canonicalization for this rule happens in
	 * myCanonicalize during getValidInput.
	 */
	public String getSafe(String context, String input) {
		return "";
	}

	public String canonicalize(String context, String input) {
		return input;
	}

	/**
	 * ESAPI raises IntrusionException when it finds multiple or mixed encoding. It is rethrown as
	 * SCValidationException carrying the caller's context.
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
	 * Unlocked fast path once the encoder exists; only the first calls reach the synchronized
	 * builder.
	 */
	private static Encoder getQueryStringEncoder() {
		if (queryStringEncoder != null) {
			return queryStringEncoder;
		}
		
		return createAndReturnEncoder();
	}

	/**
	 * Checks again under the lock so that concurrent first callers build only one encoder.
	 * DefaultEncoder is given the class names of the codecs registered as "percentageCodec" and
	 * "javascriptCodec".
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
	 * Static, so every instance of this rule shares one encoder.
	 */
	private static Encoder queryStringEncoder = null;	

}
