/*
 * Compares dotted version strings part by part, treating a null string as empty and padding the
 * shorter one with zero parts.
 */
package ru.fentetec.platform.configuration.utils;

/**
 * Dotted numeric version. Missing and non-numeric parts count as 0.
 */
public class Version {
	private final String version;

	public Version(String version) {
		this.version = version == null ? "" : version;
	}

	public boolean isGreaterOrEquals(String other) {
		String[] a = version.split("\\.");
		String[] b = (other == null ? "" : other).split("\\.");
		// Example: 2.10 against 2.9 gives 10 > 9, so true. 1.0 against 1.0.0 pads the missing
		// third part to 0, so every part is equal and the loop ends at true.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = part(a, i);
			int y = part(b, i);
			if (x != y) {
				return x > y;
			}
		}
		return true;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
