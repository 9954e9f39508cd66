// Stand-in for the vendor data validation: SCCodecsManager (named ESAPI codecs).
package com.obbenor.security.dv;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.JavaScriptCodec;
import org.owasp.esapi.codecs.PercentCodec;

public class SCCodecsManager {

	/** "percentageCodec" -> PercentCodec, "javascriptCodec" -> JavaScriptCodec; IllegalArgumentException otherwise. */
	public static Codec getCodec(String name) {
		if ("percentageCodec".equals(name)) {
			return new PercentCodec();
		}
		if ("javascriptCodec".equals(name)) {
			return new JavaScriptCodec();
		}
		throw new IllegalArgumentException("Unknown codec: " + name);
	}
}
