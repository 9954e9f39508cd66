/*
 * Uses the servlet context as the source for the base walker: folders are listed through
 * getResourcePaths, and each file whose name ends in .xml is opened as a stream and passed to
 * SCUIMashupHelper.loadMashups, while other files are skipped without a message.
 */
package com.obbenor.sic.servlet;

import com.obbenor.ui.web.framework.helpers.SCUIMashupHelper;

import java.io.InputStream;
import java.util.Collection;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Walks a folder of the web application and hands each .xml file to the mashup registry.
 */
public class ServletContextResourceVisitor extends AbstractResourceVisitor {
	private static final Logger log = Logger.getLogger(ServletContextResourceVisitor.class);

	private final ServletContext context;

	public ServletContextResourceVisitor(ServletContext context, boolean recursive) {
		super(recursive);
		this.context = context;
	}

	protected Collection<String> listDir(String dirPath) {
		return context.getResourcePaths(dirPath);
	}

	protected void visitFile(String path) throws Exception {
		// The check ignores letter case, so "a.XML" is loaded too.
		if (!path.toLowerCase().endsWith(".xml")) {
			return;
		}
		InputStream in = context.getResourceAsStream(path);
		// A missing stream is logged and skipped rather than thrown, so the walk goes on.
		if (in == null) {
			log.warn("Cannot read " + path);
			return;
		}
		try {
			log.debug("Loading mashups from " + path);
			SCUIMashupHelper.loadMashups(in);
		} finally {
			// Runs even when loading throws; walkDir then logs that exception and moves to the
			// next file.
			in.close();
		}
	}
}
