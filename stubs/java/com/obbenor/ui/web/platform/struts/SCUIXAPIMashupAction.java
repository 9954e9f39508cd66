// Stand-in for the vendor UI platform: SCUIXAPIMashupAction (Struts action that calls one mashup with the request's "ns:" parameters).
package com.obbenor.ui.web.platform.struts;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;
import com.obbenor.ui.web.framework.utils.SCUIContextHelper;
import com.obbenor.ui.web.platform.utils.SCUIXAPINameValueInputParam;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The mashup id comes from the "mashupId" parameter. The input is built from parameters such as
 * "ns:Input:Configuration.ConfigId=5" -> {@code <Configuration ConfigId="5"/>} (see SCUIXAPINameValueInputParam);
 * the root is the first parameter's first segment ("Input" when there is none), parameters with another root
 * are ignored.
 */
public class SCUIXAPIMashupAction extends ActionSupport {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(SCUIXAPIMashupAction.class);

	private String mashupId;

	public SCUIXAPIMashupAction() {
		super();
	}

	public String getMashupId() {
		if (mashupId == null && ActionContext.getContext() != null) {
			HttpServletRequest request = ServletActionContext.getRequest();
			if (request != null)
				mashupId = request.getParameter("mashupId");
		}
		return mashupId;
	}

	public void setMashupId(String mashupId) {
		this.mashupId = mashupId;
	}

	public String execute() throws Exception {
		HttpServletRequest request = ServletActionContext.getRequest();
		SCUIContext uiContext = SCUIContextHelper.getUIContext(request, ServletActionContext.getResponse());
		Element input = massageInput(buildInput(request), uiContext);
		Element output = invokeMashup(input, uiContext);
		massageOutput(output, uiContext);
		return SUCCESS;
	}

	protected Element invokeMashup(Element input, SCUIContext uiContext) {
		return SCUIMashupHelper.invokeMashup(getMashupId(), input, uiContext);
	}

	protected Element massageInput(Element input, SCUIContext uiContext) {
		return input;
	}

	protected Element massageOutput(Element output, SCUIContext uiContext) {
		return output;
	}

	private Element buildInput(HttpServletRequest request) {
		Document doc = null;
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			SCUIXAPINameValueInputParam param = new SCUIXAPINameValueInputParam(name, "ns:", ".", "\\.");
			if (!param.isValidParam()) {
				continue;
			}
			String[] path = param.getPath();
			if (doc == null) {
				doc = SCXmlUtils.createDocument(path[0]);
			}
			Element elem = doc.getDocumentElement();
			if (!elem.getTagName().equals(path[0])) {
				log.warn("Parameter " + name + " ignored: the input root is " + elem.getTagName());
				continue;
			}
			for (int i = 1; i < path.length - 1; i++) {
				Element child = SCXmlUtils.getChildElement(elem, path[i]);
				if (child == null) {
					child = doc.createElement(path[i]);
					elem.appendChild(child);
				}
				elem = child;
			}
			elem.setAttribute(path[path.length - 1], request.getParameter(name));
		}
		if (doc == null) {
			doc = SCXmlUtils.createDocument("Input");
		}
		return doc.getDocumentElement();
	}
}
