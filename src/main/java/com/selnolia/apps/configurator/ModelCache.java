package com.selnolia.apps.configurator;

import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configService.ServiceDocument;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IModelCache;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.objmgr.OMWrapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents the cache that is stored in the UI session object.
 * This object should only be used to cache information that only applies
 * only to the session.  Cross user or cross multiple user information 
 * should be handled by the appropriate caching mechanism.
 */
public class ModelCache implements IModelCache, Serializable
{

	/**
	 * Constructors - do nothing at the time.
	 */
	public ModelCache()
	{
	}

	/**
	 * Get the model this state represents.
	 */
	public IModelBean getModelBean()
	{
		return m_modelBean;
	}

	/**
	 * Set the model this state represents.
	 */
	public void setModelBean( IModelBean bean ) 
	{
		m_modelBean = bean;
	}

	/**
	 * Get the name of the model being configured.
	 */
	public String getModelName()
	{
		return m_modelName;
	}

	/**
	 * Set the name of the model
	 */
	public void setModelName( String name )
	{
		m_modelName = name;
	}

	/**
	 * Get the list of current picks 
	 */
	public ArrayList<Pick> getPicks()
	{
		// The list is created on first access so this getter never returns null. The stored list
		// itself is returned, so changes made by the caller change the cache.
		if ( m_picks == null ) {
			m_picks = new ArrayList<Pick>();
		}
		return m_picks;
	}

	/**
	 * Set the list of pick entries. 
	 */
	public void setPicks( ArrayList<Pick> picks )
	{
		m_picks = picks;
	}

	/**
	 * Get the accumulated rules state for a location.
	 */
	public IState getState()
	{
		if ( m_state == null ) {
			// The state is built through OMWrapper on first access. After setState(null), the next
			// call builds a fresh one.
			m_state = ( IState ) OMWrapper.getObject( IState.class );
		}
		return m_state;
	}

	/**
	 * Set the state.
	 */
	public void setState( IState newState )
	{
		m_state = newState;
	}

	/**
	 * Get the rules trace.
	 */
	public ArrayList<ConfigLog> getRuleTrace()
	{
		// Unlike picks and state, the rule trace is not created on demand and may be null.
		return m_ruleTrace;
	}

	/**
	 * Set the rule trace log.
	 */
	public void setRuleTrace( ArrayList<ConfigLog> ruletrace )
	{
		m_ruleTrace = ruletrace;
	}

	/**
	 * Get the list of messages.  May be null if no messages are on the stack.
	 */
	public ArrayList<IMessage> getMessages()
	{
		// Not created on demand; callers must handle null.
		return m_messages;
	}

	/**
	 * Set the list of messages.
	 */
	public void setMessages( ArrayList<IMessage> messages )
	{
		m_messages = messages;
	}


	/**
	 * Get the service document.
	 */
	public ServiceDocument getServiceDocument()
	{
		return m_serviceDoc;
	}

	/**
	 * Set the service document
	 */
	public void setServiceDocument( ServiceDocument doc )
	{
		m_serviceDoc = doc;
	}

	private IModelBean m_modelBean;
	private String m_modelName;
	private ArrayList<Pick> m_picks;
	private IState m_state;
	private ArrayList<ConfigLog> m_ruleTrace;
	private ArrayList<IMessage> m_messages;
	private ServiceDocument m_serviceDoc;
}
