// Stand-in for the vendor data validation: SCUIWebValidationContext (application id, request and response of a validation).
package com.obbenor.security.dv.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIWebValidationContext {

	private final String applicationId;
	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public SCUIWebValidationContext(String applicationId, HttpServletRequest request, HttpServletResponse response) {
		this.applicationId = applicationId;
		this.request = request;
		this.response = response;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
