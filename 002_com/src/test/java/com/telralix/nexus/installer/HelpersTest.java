/*
 * Tests the installer helpers against a MapContext. Each test puts values into map.variables,
 * calls a static helper through the proxied InstallerContext, then checks the return value or what
 * the helper wrote back into the same map. Console mode and the runtime directory are set once for
 * the whole class before any test runs. JUnit's default per-method lifecycle gives every test a
 * fresh map.
 */
package com.telralix.nexus.installer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.ServerSocket;

import com.install4j.api.JVMSelector.JVMLocation;
import com.exe4j.runtime.util.ResourceHelper;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.InstallerUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HelpersTest
{
  private final MapContext map = new MapContext();

  /**
   * A proxy over map, so the variables a test puts are what the helpers read, and every
   * setVariable call a helper makes lands in map.variables.
   */
  private final InstallerContext context = map.as(InstallerContext.class);

  @TempDir
  static File runtimeDir;

  @BeforeAll
  static void console() {
    // Matches the proxy, which answers isConsole with true.
    InstallerUtil.setConsole(true);
    // where the JVM selection writes pref_jre.cfg
    ResourceHelper.setRuntimeDir(runtimeDir);
  }

  @Test
  void urlNeedsALeadingSlashInTheContextPath() {
    map.variables.put("nexus.httpHost", "example.com");
    map.variables.put("nexus.httpPort", "8081");
    map.variables.put("nexus.httpContextPath", "nexus");
    // The context path "nexus" lacks its leading slash, so building the URL is expected to throw
    // rather than produce a URL.
    assertThrows(MalformedURLException.class, () -> InstallerHelper.calculateUrl(context));
  }

  @Test
  void selectionModes(@TempDir final File empty) throws Exception {
    map.variables.put("jvm.selectionMode", "alternative");
    map.variables.put("jvm.alternativeDir", System.getProperty("java.home"));
    // Alternative mode pointed at this JVM's own home succeeds and stores its absolute path as
    // jvm.home; an empty directory then fails.
    assertTrue(JvmHelper.select(context, null, null));
    assertEquals(new File(System.getProperty("java.home")).getAbsolutePath(), map.variables.get("jvm.home"));

    map.variables.put("jvm.alternativeDir", empty.getPath());
    assertFalse(JvmHelper.select(context, null, null));

    map.variables.put("jvm.selectionMode", "existing");
    // An empty locations array with index 0 leaves nothing to pick, so existing mode is expected
    // to fail.
    map.variables.put("jvm.locations", new JvmLocationDisplay[0]);
    map.variables.put("jvm.existingIndex", 0);
    assertFalse(JvmHelper.select(context, null, null));

    map.variables.put("jvm.selectionMode", "bundled");
    // Removed first so the null check below tests bundled mode itself, not the path left behind by
    // the alternative step.
    map.variables.remove("jvm.home");
    assertTrue(JvmHelper.select(context, null, null));
    assertNull(map.variables.get("jvm.home"));

    JvmHelper.prepareScreen(context, null, null);
    assertEquals("bundled", map.variables.get("jvm.selectionMode"), "a chosen mode is kept");
  }

  @Test
  void portAvailability() throws Exception {
    // Port 0 lets the OS pick a free port; keeping the socket open inside the try block holds that
    // port while it is checked, so it must be reported unavailable with an error.
    try (ServerSocket held = new ServerSocket(0)) {
      PortAvailability.Result result = new PortAvailability().isAvailable(held.getLocalPort());
      assertFalse(result.available);
      assertNotNull(result.error);
    }
  }

  @Test
  void locationDisplay() {
    JVMLocation location = new JVMLocation()
    {
      public File getJavaHome() { return new File("/opt/jdk"); }

      public String getVersion() { return "17.0.1"; }

      public boolean isJDK() { return true; }
    };
    // The same location twice must still give two entries; the expected text builds the File the
    // same way, so the path separator matches the platform.
    JvmLocationDisplay[] wrapped = JvmLocationDisplay.wrap(new JVMLocation[]{location, location});
    assertEquals(2, wrapped.length);
    assertEquals("JDK 17.0.1: " + new File("/opt/jdk"), wrapped[1].toString());
  }
}
