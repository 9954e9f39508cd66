// Stand-in for the order-management server: the model repository APIs (getModelGroupsAndModels, getConfigurationModel, getFlatConfigurationModel).
package com.obbenor.oms;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

/**
 * The repository is a folder tree: groups are folders, models are the *.xml files (root element Model),
 * a model's path is its file path relative to the repository without ".xml" ("Matrix/PCs/Desktops/MXDS_002D7500").
 */
final class ModelRepository {

	private ModelRepository() {
	}

	// ---------------------------------------------------------------- APIs

	/** {@code <Models Group Depth>} -> {@code <Models><Group Name><Group ..><Model Name Path/>..</Group></Models>}. */
	static Element getModelGroupsAndModels(Element input) {
		File repo = OmsSettings.modelRepository();
		String group = cleanPath(OmsXml.attr(input, "Group"));
		File start = group.length() == 0 ? repo : new File(repo, group);
		if (!start.isDirectory())
			throw new IllegalArgumentException("No model group " + group + " in the model repository");
		int depth = parseInt(OmsXml.attr(input, "Depth"), -1);
		Element root = OmsXml.newRoot("Models");
		walk(root, start, group, depth <= 0 ? Integer.MAX_VALUE : depth);
		return root;
	}

	/** {@code <Model Path ..>} with Include/Exclude filters -> {@code <ModelAnswer><Model ../></ModelAnswer>}. */
	static Element getConfigurationModel(Element input) {
		Element root = OmsXml.newRoot("ModelAnswer");
		addModel(root, OmsXml.attr(input, "Path"), input);
		return root;
	}

	/** The same answer as getConfigurationModel: the repository keeps one form of each model. */
	static Element getFlatConfigurationModel(Element input) {
		return getConfigurationModel(input);
	}

	// ---------------------------------------------------------------- shared with the model-processing APIs

	/** The Model element of the model file at that path (a new document). */
	static Element readModel(String path) {
		String p = cleanPath(path);
		if (p.length() == 0)
			throw new IllegalArgumentException("No model path given");
		File file = new File(OmsSettings.modelRepository(), p + ".xml");
		if (!file.isFile())
			throw new IllegalArgumentException("Model not found: " + p);
		Element model = OmsXml.parse(file);
		if (!"Model".equals(model.getTagName()))
			throw new IllegalArgumentException("Not a model file: " + p);
		return model;
	}

	/** Adds a copy of the model under the parent, with the Include/Exclude filters of the request applied. */
	static Element addModel(Element parent, String path, Element request) {
		Element model = OmsXml.copyInto(parent, readModel(path));
		if (request != null)
			new Filters(request).apply(model);
		return model;
	}

	/** "/Matrix/PCs/" -> "Matrix/PCs"; "X.xml" -> "X". */
	static String cleanPath(String path) {
		if (path == null)
			return "";
		String p = path.trim().replace('\\', '/');
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		if (p.endsWith(".xml"))
			p = p.substring(0, p.length() - 4);
		return p;
	}

	static int parseInt(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---------------------------------------------------------------- internals

	private static void walk(Element parent, File dir, String relPath, int depth) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory() && depth > 1) {
				Element g = OmsXml.add(parent, "Group");
				g.setAttribute("Name", f.getName());
				walk(g, f, join(relPath, f.getName()), depth - 1);
			}
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".xml")) {
				String base = f.getName().substring(0, f.getName().length() - 4);
				String name;
				try {
					Element model = OmsXml.parse(f);
					if (!"Model".equals(model.getTagName()))
						continue;
					name = OmsXml.attr(model, "Name");
				} catch (RuntimeException notAModel) {
					continue;
				}
				Element m = OmsXml.add(parent, "Model");
				m.setAttribute("Name", name == null ? base : name);
				m.setAttribute("Path", join(relPath, base));
			}
		}
	}

	private static String join(String a, String b) {
		return a == null || a.length() == 0 ? b : a + "/" + b;
	}

	/**
	 * Include/Exclude children of a request: Class "property" (Name = regex of property names) and Class "item"
	 * (Name = regex of item names; no Name = all items). With property includes only matching properties are kept;
	 * with item includes only matching items (and the classes holding them); excludes remove what they match.
	 */
	static final class Filters {
		private final List<Pattern> propIncludes = new ArrayList<Pattern>();
		private final List<Pattern> propExcludes = new ArrayList<Pattern>();
		private final List<Pattern> itemIncludes = new ArrayList<Pattern>();
		private final List<Pattern> itemExcludes = new ArrayList<Pattern>();
		private boolean anyItemInclude;
		private boolean allItems;
		private final List<String> includeClasses = new ArrayList<String>();

		Filters(Element request) {
			for (Element f : OmsXml.children(request, "Include")) {
				String cls = OmsXml.attr(f, "Class");
				String name = OmsXml.attr(f, "Name");
				if (cls == null)
					continue;
				includeClasses.add(cls);
				if (cls.equalsIgnoreCase("property") && name != null) {
					propIncludes.add(pattern(name));
				} else if (cls.equalsIgnoreCase("item")) {
					anyItemInclude = true;
					if (name == null)
						allItems = true;
					else
						itemIncludes.add(pattern(name));
				}
			}
			for (Element f : OmsXml.children(request, "Exclude")) {
				String cls = OmsXml.attr(f, "Class");
				String name = OmsXml.attr(f, "Name");
				if (cls == null || name == null)
					continue;
				if (cls.equalsIgnoreCase("property"))
					propExcludes.add(pattern(name));
				else if (cls.equalsIgnoreCase("item"))
					itemExcludes.add(pattern(name));
			}
		}

		/** True when an Include of that Class (e.g. "traceLog") is present. */
		boolean includes(String cls) {
			for (String c : includeClasses)
				if (c.equalsIgnoreCase(cls))
					return true;
			return false;
		}

		void apply(Element item) {
			for (Element c : OmsXml.children(item, null)) {
				String tag = c.getTagName();
				String name = c.getAttribute("Name");
				if (tag.equals("Property")) {
					if ((!propIncludes.isEmpty() && !matches(propIncludes, name)) || matches(propExcludes, name))
						item.removeChild(c);
				} else if (tag.equals("OptionClass") || tag.equals("OptionItem")) {
					if (matches(itemExcludes, name)) {
						item.removeChild(c);
						continue;
					}
					apply(c);
					boolean keep = !anyItemInclude || allItems || matches(itemIncludes, name)
							|| !OmsXml.children(c, "OptionClass").isEmpty() || !OmsXml.children(c, "OptionItem").isEmpty();
					if (!keep)
						item.removeChild(c);
				}
			}
		}

		private static boolean matches(List<Pattern> patterns, String name) {
			for (Pattern p : patterns)
				if (p.matcher(name).matches())
					return true;
			return false;
		}

		private static Pattern pattern(String regex) {
			try {
				return Pattern.compile(regex);
			} catch (PatternSyntaxException e) {
				return Pattern.compile(Pattern.quote(regex));
			}
		}
	}
}
