package com.telralix.nexus.ahc.internal;

import org.apache.commons.codec.digest.Md5Crypt;

/**
 * Apache "$apr1$" MD5-crypt of report passwords.
 */
public final class MD5Crypt
{
  private MD5Crypt() {
  }

  /**
   * Hashes with a fresh salt; no password gives null.
   */
  public static String apacheCrypt(final String password) {
    return password == null ? null : Md5Crypt.apr1Crypt(password);
  }
}
