// Stand-in for the licensing library: fingerprint of a licence key (lower-case hex SHA-256 of its bytes).
package org.sonatype.licensing.product.util;

import com.google.common.hash.Hashing;

public class LicenseFingerprinter
{
  public String calculate(final byte[] key) {
    return Hashing.sha256().hashBytes(key).toString();
  }
}
