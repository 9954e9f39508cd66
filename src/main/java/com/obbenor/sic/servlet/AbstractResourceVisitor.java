package com.obbenor.sic.servlet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Walks a folder of resources and visits each file. Folder entries end with "/".
 * A file that cannot be visited is logged and skipped.
 */
public abstract class AbstractResourceVisitor {
	private static final Logger log = Logger.getLogger(AbstractResourceVisitor.class);

	private final boolean recursive;

	protected AbstractResourceVisitor(boolean recursive) {
		this.recursive = recursive;
	}

	/** Visits the files of the folder, in name order, and those of its sub-folders when recursive. */
	public void walkDir(String dirPath) {
		String dir = dirPath.endsWith("/") ? dirPath : dirPath + "/";
		Collection<String> entries = listDir(dir);
		if (entries == null) {
			log.warn("No resources in " + dir);
			return;
		}
		List<String> sorted = new ArrayList<String>(entries);
		Collections.sort(sorted);
		for (String path : sorted) {
			if (path.endsWith("/")) {
				if (recursive)
					walkDir(path);
			} else {
				try {
					visitFile(path);
				} catch (Exception e) {
					log.error("Error visiting " + path, e);
				}
			}
		}
	}

	/** The full paths of the folder's entries (folders end with "/"), or null when it does not exist. */
	protected abstract Collection<String> listDir(String dirPath);

	protected abstract void visitFile(String path) throws Exception;
}
