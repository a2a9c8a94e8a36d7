/*
 * Tests the installer's numbered script classes. Each one is created by reflection from its number
 * and called with evaluate(context, null, params), as the runtime does. The context is a view of a
 * MapContext: a test puts variables in before the call and reads variables, registered names or
 * button texts afterwards. JUnit builds a new instance for each test, so variables never carry
 * over between tests. The console flag and runtime folder are set once for the class.
 */
package com.install4j.script;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JRadioButton;

import com.exe4j.runtime.util.ResourceHelper;
import com.install4j.api.JVMSelector.JVMLocation;
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;
import com.telralix.nexus.installer.MapContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job of the installer scripts, called as the installer runtime calls them: Script.evaluate(context, bean, params).
 */
class ScriptsTest
{
  /**
   * Holds the variables, registered names, next-button texts and the unattended flag that the
   * scripts change and the assertions read.
   */
  private final MapContext map = new MapContext();

  private final InstallerContext context = map.as(InstallerContext.class);

  @TempDir
  static File runtimeDir;

  @BeforeAll
  static void console() {
    // Console mode is why script 215 is expected to return false below.
    InstallerUtil.setConsole(true);
    // where the JVM selection writes pref_jre.cfg
    ResourceHelper.setRuntimeDir(runtimeDir);
  }

  private Object runOn(final Context context, final int number, final Object... params) throws Exception {
    // An unknown number makes Class.forName throw, which fails the test.
    Script script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + number)
        .getDeclaredConstructor().newInstance();
    return script.evaluate(context, null, params);
  }

  private Object run(final int number, final Object... params) throws Exception {
    return runOn(context, number, params);
  }

  @Test
  void dataDirectory() throws Exception {
    map.variables.put("sys.shortName", "repomgr");
    assertEquals(true, run(183));
    // With full admin rights the data folder is /var/nexus. Otherwise it is a dot folder named
    // after sys.shortName in the user's home.
    String expected = Util.hasFullAdminRights() ? "/var/nexus"
        : new File(System.getProperty("user.home"), ".repomgr").getAbsolutePath();
    assertEquals(expected, map.variables.get("nexus.dataDir"));
  }

  @Test
  void updateGateAndResponseFile() throws Exception {
    assertEquals(false, run(184));
    assertEquals(true, run(185));
    assertEquals(true, run(207));
    assertEquals(true, run(186));
    map.variables.put("sys.confirmedUpdateInstallation", true);
    map.variables.put("sys.responseFile", "/tmp/response.varfile");
    // Once a confirmed update and a response file are both set, every one of the four results
    // flips. Both are set together, so this does not tell which variable drives which script.
    assertEquals(true, run(184));
    assertEquals(false, run(185));
    assertEquals(false, run(207));
    assertEquals(false, run(186));
  }

  @Test
  void optionsScreenChecksThePort() throws Exception {
    try (ServerSocket held = new ServerSocket(0)) {
      // The port is busy and given as a String, so the check must fail; the next case passes a
      // free port as an Integer.
      map.variables.put("nexus.httpPort", String.valueOf(held.getLocalPort()));
      assertEquals(false, run(187, (Object) null));
    }
    int free;
    try (ServerSocket probe = new ServerSocket(0)) {
      free = probe.getLocalPort();
    }
    map.variables.put("nexus.httpPort", free);
    assertEquals(true, run(187, (Object) null));
  }

  @Test
  void fieldValidation() throws Exception {
    assertEquals(true, run(188, null, true, "8081"));
    // 70000 is above the largest TCP port, 65535. The key-filter scripts take a char with its code
    // ('8' is 56, 'x' is 88) plus two more values.
    assertEquals(false, run(188, null, true, "70000"));
    assertEquals(true, run(189, null, '8', 56, "", 0));
    assertEquals(false, run(189, null, 'x', 88, "", 0));
    assertEquals(true, run(190, null, "example.com"));
    assertEquals(false, run(190, null, "myserver"));
    assertEquals(true, run(191, null, '-', 45, "", 0));
    assertEquals(false, run(191, null, ':', 58, "", 0));
    assertEquals(true, run(192, null, "any path"));
    assertEquals(true, run(193, null, '/', 47, "", 0));
    assertEquals(false, run(193, null, ' ', 32, "", 0));
    // Both memory pairs share the same cases: a size with an m or g suffix passes, and a leading
    // zero is refused.
    for (int[] pair : new int[][]{{194, 195}, {196, 197}}) {
      assertEquals(true, run(pair[0], null, "512m"));
      assertEquals(true, run(pair[0], null, "2g"));
      assertEquals(false, run(pair[0], null, "0512m"));
      assertEquals(true, run(pair[1], null, 'm', 77, "512", 0));
      assertEquals(false, run(pair[1], null, '-', 45, "", 0));
    }
  }

  @Test
  void flags() throws Exception {
    assertEquals(false, run(198));
    assertEquals(false, run(211));
    assertEquals(false, run(213));
    map.variables.put("jvm.select", true);
    map.variables.put("nexus.serviceStart", true);
    // Given as the String "true" rather than a Boolean, it still makes 211 return true.
    map.variables.put("nexus.createDesktopLinks", "true");
    map.variables.put("nexus.openAppUrl", true);
    map.variables.put("nexus.deleteData", true);
    assertEquals(true, run(198));
    assertEquals(true, run(211));
    assertEquals(true, run(213));
    assertEquals(true, run(214));
    map.unattended = true;
    // 214 is true for an attended install and false once the install is unattended.
    assertEquals(false, run(214));
    assertEquals(false, run(215, null, new JCheckBox()), "console installs get no service checkbox");
    assertEquals(true, runOn(map.as(UninstallerContext.class), 216));
  }

  @Test
  void jvmDetectionAndSelection() throws Exception {
    map.variables.put("sys.javaMinVersion", "1.8");
    assertEquals(true, run(199));
    JVMLocation[] locations = (JVMLocation[]) map.variables.get("jvm.locations");
    // 199 stores the JVMs found together with their count, and the count must equal the array
    // length.
    assertEquals(locations.length, map.variables.get("jvm.locationsCount"));
    assertTrue(locations.length > 0, "the JVM running the test is found");

    map.variables.put("jvm.selectionMode", "existing");
    map.variables.put("jvm.existingIndex", 0);
    // In existing mode with index 0, 200 returns null and keeps the mode. 201 then sets jvm.home
    // from the first location and registers it.
    assertNull(run(200, (Object) null));
    assertEquals("existing", map.variables.get("jvm.selectionMode"));
    assertEquals(true, run(201, (Object) null));
    assertEquals(locations[0].getJavaHome().getAbsolutePath(), map.variables.get("jvm.home"));
    assertTrue(map.registered.contains("jvm.home"));

    JList<Object> list = new JList<>(locations);
    run(205, null, list);
    assertEquals(0, list.getSelectedIndex());
    JList<Object> empty = new JList<>(new Object[0]);
    // 205 selects the first entry; with an empty list nothing is selected and the index stays -1.
    run(205, null, empty);
    assertEquals(-1, empty.getSelectedIndex());
  }

  @Test
  void jvmScreenDefaultsAndButtons() throws Exception {
    map.variables.put("jvm.bundled", true);
    assertEquals(true, run(203, null, new JRadioButton()));
    JRadioButton bundled = new JRadioButton();
    run(202, null, bundled);
    assertTrue(bundled.isSelected(), "no mode yet: bundled follows jvm.bundled");
    // With no mode yet and jvm.bundled true, 200 chooses bundled.
    run(200, (Object) null);
    assertEquals("bundled", map.variables.get("jvm.selectionMode"));

    map.variables.put("jvm.bundled", false);
    map.variables.remove("jvm.selectionMode");
    run(200, (Object) null);
    assertEquals("alternative", map.variables.get("jvm.selectionMode"));
    JRadioButton[] buttons = {new JRadioButton(), new JRadioButton(), new JRadioButton()};
    int[] scripts = {202, 204, 206};
    for (int i = 0; i < 3; i++) {
      run(scripts[i], null, buttons[i]);
    }
    assertFalse(buttons[0].isSelected());
    assertFalse(buttons[1].isSelected());
    // With bundled off and no mode, the mode becomes alternative. Of the three buttons only the
    // one handled by 206 ends up selected.
    assertTrue(buttons[2].isSelected());
  }

  @Test
  void installScreenAndUrl() throws Exception {
    map.variables.put("component.nexus", true);
    assertEquals(true, run(208));
    // 209 returns null but sets the next button's text to "Install >".
    assertNull(run(209));
    assertEquals("Install >", map.nextButtonTexts.get(0));
    map.variables.put("nexus.httpHost", "0.0.0.0");
    map.variables.put("nexus.httpPort", 8081);
    map.variables.put("nexus.httpContextPath", "/");
    assertEquals("http://localhost:8081/", run(212));
  }
}
