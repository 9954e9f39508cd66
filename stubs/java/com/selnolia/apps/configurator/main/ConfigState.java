// Stand-in for the configurator engine: the rules state (properties by path, the current item, messages and the firing log).
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigState implements IState, Serializable {

	/** One state entry: a property at a path. */
	public static class Entry implements IPresStateEntry, Serializable {
		private String path;
		private IProperty property;
		private int priority;

		public Entry(String path, IProperty property, int priority) {
			this.path = path;
			this.property = property;
			this.priority = priority;
		}

		public String getPath() { return path; }
		public IProperty getProperty() { return property; }
		public int getPriority() { return priority; }

		public String toString() { return path + "." + property; }
	}

	private Map<String,Entry> entries = new LinkedHashMap<String,Entry>();
	private IModelBean model;
	private transient Object currentObject;
	private ArrayList<ConfigLog> log;
	private ArrayList<IMessage> messages = new ArrayList<IMessage>();

	public ConfigState() {
	}

	public IModelBean getModel() { return model; }
	public void setModel(IModelBean model) { this.model = model; }

	public Object getCurrentObject() { return currentObject; }
	public void setCurrentObject(Object currentObject) { this.currentObject = currentObject; }

	private static String key(String path, String name) { return path + "\u0000" + name; }

	/** Adds a property at a path, replacing an entry with the same path and name. */
	public void add(String path, IProperty property, int priority) {
		if (property == null)
			return;
		if (path == null)
			path = "";
		entries.put(key(path, property.getName()), new Entry(path, property, priority));
	}

	/** Copies the other state's entries, their paths prefixed. */
	public void add(IState other, String prefix) {
		if (other == null)
			return;
		String pre = prefix == null ? "" : prefix;
		for (Object o : other.getProperties()) {
			IPresStateEntry e = (IPresStateEntry) o;
			add(pre + e.getPath(), e.getProperty(), e instanceof Entry ? ((Entry) e).getPriority() : 1);
		}
	}

	/** The entry of that name at that path; path "*" matches any path (the first entry found). */
	public IStateEntry getStateEntry(String path, String name) {
		if ("*".equals(path)) {
			for (Entry e : entries.values())
				if (e.getProperty().getName().equals(name))
					return e;
			return null;
		}
		return entries.get(key(path == null ? "" : path, name));
	}

	/** The entry for a full property name: the path is the part before the last '.'. */
	public IStateEntry getStateEntry(String fullName) {
		if (fullName == null)
			return null;
		int idx = fullName.lastIndexOf('.');
		return idx < 0 ? getStateEntry("", fullName) : getStateEntry(fullName.substring(0, idx), fullName.substring(idx + 1));
	}

	/** The entries (IPresStateEntry) in the order they were first added. */
	public ArrayList getProperties() { return new ArrayList<Entry>(entries.values()); }

	public void setLog(ArrayList<ConfigLog> log) { this.log = log; }
	public ArrayList getLog() { return log; }

	/** Adds a log entry when the state has a log. */
	public void log(String message) {
		if (log != null)
			log.add(new ConfigLog(message));
	}

	public ArrayList<IMessage> getMessages() { return messages; }

	public void addMessage(IMessage message) {
		for (IMessage m : messages)
			if (same(m.getType(), message.getType()) && same(m.getPath(), message.getPath()) && same(m.getText(), message.getText()))
				return;
		messages.add(message);
	}

	private static boolean same(String a, String b) { return a == null ? b == null : a.equals(b); }

	public String toString() { return "ConfigState" + entries.values(); }
}
