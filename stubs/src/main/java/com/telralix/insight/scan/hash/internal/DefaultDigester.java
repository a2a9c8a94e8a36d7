// Stand-in for the scanner library: SHA-1 of file contents.
package com.telralix.insight.scan.hash.internal;

import java.io.IOException;
import java.io.InputStream;

import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;
import com.google.common.io.ByteStreams;

public class DefaultDigester
{
  public DefaultDigester(final JavaDigester javaDigester) {
  }

  @SuppressWarnings("deprecation")
  public String sha1(final InputStream in) throws IOException {
    HashingInputStream hashing = new HashingInputStream(Hashing.sha1(), in);
    ByteStreams.exhaust(hashing);
    return hashing.hash().toString();
  }
}
