// Stand-in for the vendor UI framework: SCUIMashupHelper (the mashup registry, id -> server API, and its invocation).
package com.obbenor.ui.web.framework.helpers;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.oms.OrderManagementServer;
import com.obbenor.ui.web.framework.context.SCUIContext;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Mashup files look like {@code <mashups><mashup id="getRuleList001" api="getRuleList"/>...</mashups>};
 * loadMashups registers each id with its API name (a later file wins for a repeated id).
 */
public class SCUIMashupHelper {

	private static final Logger log = Logger.getLogger(SCUIMashupHelper.class);
	private static final Map<String, String> mashups = new ConcurrentHashMap<String, String>();

	/** Reads one mashup XML file. The stream is not closed here. */
	public static void loadMashups(InputStream in) throws Exception {
		Element root = SCXmlUtils.newDocumentBuilder().parse(in).getDocumentElement();
		NodeList list = root.getElementsByTagName("mashup");
		for (int i = 0; i < list.getLength(); i++) {
			Element m = (Element) list.item(i);
			String id = m.getAttribute("id");
			String api = m.getAttribute("api");
			if (id.length() == 0 || api.length() == 0) {
				log.warn("Mashup without id or api skipped: " + SCXmlUtils.getString(m));
				continue;
			}
			String old = mashups.put(id, api);
			if (old != null && !old.equals(api))
				log.warn("Mashup " + id + " redefined: " + old + " -> " + api);
		}
	}

	/** The API name of the mashup, or null when unknown. */
	public static String getApiName(String mashupId) {
		return mashupId == null ? null : mashups.get(mashupId);
	}

	/** Calls the mashup's server API with the input and answers the element the server returns. */
	public static Element invokeMashup(String mashupId, Element input, SCUIContext uiContext) {
		String api = getApiName(mashupId);
		if (api == null) {
			throw new IllegalArgumentException("Unknown mashup id: " + mashupId);
		}
		if (log.isDebugEnabled())
			log.debug("invokeMashup " + mashupId + " -> " + api);
		return OrderManagementServer.invoke(api, input);
	}
}
