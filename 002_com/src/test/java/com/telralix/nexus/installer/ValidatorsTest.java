/*
 * Checks the static isValid and validateKey methods of four installer validators against fixed
 * samples. Each assertion's message is the sample itself, so a failure names the input.
 */
package com.telralix.nexus.installer;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidatorsTest
{
  @Test
  void port() {
    for (String valid : Arrays.asList("8081", "65535")) {
      assertTrue(PortValidator.isValid(valid), valid);
    }
    // 65535 is the top valid port; 0, 65536, negatives, empty text, non-numeric text and null must
    // all fail.
    for (String invalid : Arrays.asList("0", "65536", "-1", "", "abc", null)) {
      assertFalse(PortValidator.isValid(invalid), invalid);
    }
  }

  @Test
  void host() {
    for (String valid : Arrays.asList("localhost", "127.0.0.1", "example.com")) {
      assertTrue(HostValidator.isValid(valid), valid);
    }
    // Single-label names other than localhost, and names under .local, are expected to be
    // rejected.
    for (String invalid : Arrays.asList("myserver", "build.local", "")) {
      assertFalse(HostValidator.isValid(invalid), invalid);
    }
    // validateKey gets ':' both as a char and as its code 58, and must refuse it.
    assertFalse(HostValidator.validateKey(null, null, null, ':', 58, "", 0));
  }

  @Test
  void heapSize() {
    for (String valid : Arrays.asList("512m", "1024M", "64k", "2g")) {
      assertTrue(HeapSizeValidator.isValid(valid), valid);
    }
    // A leading zero, a missing unit and an unknown unit are each rejected.
    for (String invalid : Arrays.asList("0512m", "512", "512x")) {
      assertFalse(HeapSizeValidator.isValid(invalid), invalid);
    }
  }

  @Test
  void contextPath() {
    // Whole values are not restricted. Characters are checked key by key instead, and there a
    // space is refused.
    assertTrue(ContextPathValidator.isValid("any text at all"));
    for (char key : "/-_.aZ9".toCharArray()) {
      assertTrue(ContextPathValidator.validateKey(null, null, null, key, key, "", 0), String.valueOf(key));
    }
    assertFalse(ContextPathValidator.validateKey(null, null, null, ' ', 32, "", 0));
  }
}
