package ru.fentetec.platform.buildmanager.pck;

import java.util.Set;

/**
 * The elements listed in a .pck or .xpck file.
 */
public class PckManager {
	private final String path;

	public PckManager(String path) {
		this.path = path;
		throw new UnsupportedOperationException("PckManager: not yet written");
	}

	public Set<PckEntry> getMethods() {
		throw new UnsupportedOperationException("getMethods: not yet written");
	}

	public Set<PckEntry> getCriterias() {
		throw new UnsupportedOperationException("getCriterias: not yet written");
	}

	public Set<String> getClasses() {
		throw new UnsupportedOperationException("getClasses: not yet written");
	}
}
