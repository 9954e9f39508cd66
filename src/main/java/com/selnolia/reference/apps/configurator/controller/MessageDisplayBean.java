/*
 * Plain holder that pairs a configuration message with the tab name, option class name and option
 * class description used to display it; it has no logic, and every field starts as null.
 */
package com.selnolia.reference.apps.configurator.controller;

import com.selnolia.api.appservices.configuredItem.IMessage;

public class MessageDisplayBean 
{
	/**
	 * The fields are package-private, so classes in this package can also set them without the
	 * setters.
	 */
	IMessage m_message;
	String	 m_tabName;
	String	 m_ocDescription;
	String	 m_ocName;
	
	public MessageDisplayBean() {	
	}

	public IMessage getMessage() {
		return m_message;
	}

	public void setMessage(IMessage message) {
		this.m_message = message;
	}

	public String getTabName() {
		return m_tabName;
	}

	public void setTabName(String tabName) {
		this.m_tabName = tabName;
	}

	public String getOcDescription() {
		return m_ocDescription;
	}

	public void setOcDescription(String ocDescription) {
		this.m_ocDescription = ocDescription;
	}

	public String getOcName() {
		return m_ocName;
	}

	public void setOcName(String ocName) {
		this.m_ocName = ocName;
	}

}
