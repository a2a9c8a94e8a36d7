/*
 * Thin wrapper over the JDK Base64 codec; decoding trims surrounding whitespace first.
 */
package ru.fentetec.platform.crpwd.util;

/**
 * Base64 for the encrypted passwords.
 */
public class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.trim());
	}
}
