/*
 * Checks how V2Handlers reads route tokens and Accept headers. requireName and requireDigest take
 * a TokenMatcher.State, built here from a one-entry map, and either return the parsed value or
 * throw a V2Exception. detectClientSchemaVersionPreference picks the manifest schema from the
 * request's headers.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Headers;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class V2HandlersTest
{
  /**
   * State is supplied as a lambda that returns the map, so the state has just the one token given.
   */
  private static TokenMatcher.State state(final String name, final String value) {
    Map<String, String> tokens = new HashMap<>();
    tokens.put(name, value);
    return () -> tokens;
  }

  @Test
  void namesAndDigests() {
    assertEquals("library/my-app_1.x", V2Handlers.requireName(state("name", "library/my-app_1.x")));
    // With the extra true argument, a single-segment name gets the library/ prefix; the
    // one-argument form returns "demo" unchanged.
    assertEquals("library/demo", V2Handlers.requireName(state("name", "demo"), true));
    assertEquals("demo", V2Handlers.requireName(state("name", "demo")));
    // An upper-case letter, a trailing slash, or a missing name token (only tag is present) each
    // throw V2Exception.
    assertThrows(V2Exception.class, () -> V2Handlers.requireName(state("name", "Library/demo")));
    assertThrows(V2Exception.class, () -> V2Handlers.requireName(state("name", "demo/")));
    assertThrows(V2Exception.class, () -> V2Handlers.requireName(state("tag", "1.0")));
    assertEquals(DockerDigest.parse("sha256:ab12"), V2Handlers.requireDigest(state("digest", "sha256:ab12")));
    // A digest value of lower-case hex such as ab12 parses, while XY is refused with
    // DigestInvalid.
    assertThrows(V2Exception.DigestInvalid.class, () -> V2Handlers.requireDigest(state("digest", "sha256:XY")));
    // Both the algorithm and the value must be present, and the algorithm takes part in equality,
    // so sha256:ab differs from sha512:ab.
    assertThrows(IllegalArgumentException.class, () -> DockerDigest.parse("sha256"));
    assertThrows(IllegalArgumentException.class, () -> DockerDigest.parse(":ab"));
    assertNotEquals(DockerDigest.parse("sha256:ab"), DockerDigest.parse("sha512:ab"));
  }

  @Test
  void schemaPreference() {
    Headers headers = new Headers();
    Context plain = new Context(null, new Request("GET", "/v2/a/manifests/1", new Parameters(), headers),
        Collections.emptyList());
    // With no Accept header, SCHEMA1 is assumed.
    assertEquals(V2Manifest.SchemaVersion.SCHEMA1, V2Handlers.detectClientSchemaVersionPreference(plain));
    headers.add("accept", "application/vnd.docker.distribution.manifest.v1+prettyjws");
    headers.add("Accept", "application/vnd.oci.image.index.v1+json");
    // After the two values are added under differently cased header names, SCHEMA2 is expected.
    assertEquals(V2Manifest.SchemaVersion.SCHEMA2, V2Handlers.detectClientSchemaVersionPreference(plain));
  }
}
