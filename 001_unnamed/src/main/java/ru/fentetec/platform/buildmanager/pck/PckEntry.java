package ru.fentetec.platform.buildmanager.pck;

import java.util.Objects;

/**
 * An element of a pck file: the class and, for methods and criteria, the element's short name.
 */
public class PckEntry {
	private final String classId;
	private final String elementId;

	public PckEntry(String classId, String elementId) {
		this.classId = classId;
		this.elementId = elementId;
	}

	public String getClassId() {
		return classId;
	}

	public String getElementId() {
		return elementId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PckEntry)) {
			return false;
		}
		PckEntry other = (PckEntry) o;
		return Objects.equals(classId, other.classId) && Objects.equals(elementId, other.elementId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(classId, elementId);
	}
}
