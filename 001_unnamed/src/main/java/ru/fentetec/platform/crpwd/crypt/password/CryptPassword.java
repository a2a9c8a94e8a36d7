package ru.fentetec.platform.crpwd.crypt.password;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Шифрование паролей для GlobalSettings.xml. The key is built into the class, so this only keeps
 * the password from being read at a glance.
 */
public class CryptPassword {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "fentetec-crpwd16".getBytes(StandardCharsets.US_ASCII);

	public CryptPassword() {
	}

	public byte[] crypt(String password) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
	}

	public String decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
