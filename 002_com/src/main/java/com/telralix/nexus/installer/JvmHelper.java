/*
 * Drives JVM choice across installer steps that share state only through context variables. detect
 * stores the JVMs found within the compiler-set version range in JVM_LOCATIONS and
 * JVM_LOCATIONS_COUNT. prepareScreen defaults the selection mode when none were found. select
 * validates the chosen mode and records the resulting home. detect has to run before the other
 * two, since both read JVM_LOCATIONS.
 */
package com.telralix.nexus.installer;

import com.install4j.api.JVMSelector;
import com.install4j.api.JVMSelector.JVMLocation;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.install4j.common.InstallerAccessible;

/**
 * JVM detection and selection helpers.
 */
@InstallerAccessible
public class JvmHelper
{
  private static final Logger log = LoggerFactory.getLogger(JvmHelper.class);

  private JvmHelper() {}

  /**
   * Required java/jvm version range.
   */
  public static final String SYS_JAVA_MIN_VERSION = "sys.javaMinVersion";

  public static final String SYS_JAVA_MAX_VERSION = "sys.javaMaxVersion";

  /**
   * JVM location.
   */
  public static final String JVM_HOME = "jvm.home";

  /**
   * JVM selection-mode.
   */
  public static final String JVM_SELECTION_MODE = "jvm.selectionMode";

  //
  // Selection modes
  //

  public static final String BUNDLED_MODE = "bundled";

  public static final String JVM_BUNDLED = "jvm.bundled";

  public static final String EXISTING_MODE = "existing";

  public static final String JVM_LOCATIONS = "jvm.locations";

  public static final String JVM_LOCATIONS_COUNT = "jvm.locationsCount";

  public static final String JVM_EXISTING_INDEX = "jvm.existingIndex";

  public static final String JVM_EXISTING_DIR = "jvm.existingDir";

  public static final String ALTERNATIVE_MODE = "alternative";

  public static final String JVM_ALTERNATIVE_DIR = "jvm.alternativeDir";

  /**
   * Check if JRE is bundled.
   */
  public static boolean isJreBundled(final InstallerContext context) {
    // Compared as a string, so only the exact value "true" counts, and a missing compiler variable
    // yields false.
    return "true".equals(context.getCompilerVariable(JVM_BUNDLED));
  }

  /**
   * Detect existing JVM locations.
   */
  public static boolean detect(final InstallerContext context, final InstallAction action) throws Exception {
    String min = context.getCompilerVariable(SYS_JAVA_MIN_VERSION);
    String max = context.getCompilerVariable(SYS_JAVA_MAX_VERSION);

    log.debug("Detecting JVM installations; min={} max={}", min, max);
    JVMLocation[] locations = JVMSelector.getJVMLocations(min, max, false, null);

    // wrap into a JvmLocationDisplay for nice display
    context.setVariable(JVM_LOCATIONS, JvmLocationDisplay.wrap(locations));

    // wrap keeps the array order, so the count and the JVM_EXISTING_INDEX later read by select
    // refer to the same entries.
    context.setVariable(JVM_LOCATIONS_COUNT, locations.length);

    // On windows GUI installs pause briefly after detection
    if (Util.isWindows() && !context.isConsole()) {
      // Windows GUI runs wait 1.5 seconds after detection; console runs and other systems continue
      // at once.
      Thread.sleep(1500);
    }

    // Returns true even when no JVM is found. An empty array is handled afterwards by
    // prepareScreen.
    return true;
  }

  /**
   * Initialize JVM location screen.
   */
  public static void prepareScreen(final InstallerContext context,
                                   final InstallerScreen screen,
                                   final FormEnvironment formEnvironment) throws Exception
  {
    // A mode that is already set is never overwritten; defaults apply only while the variable is
    // null.
    if (context.getVariable(JVM_SELECTION_MODE) == null) {
      JVMLocation[] locations = (JVMLocation[]) context.getVariable(JVM_LOCATIONS);

      // if we have no locations then default the mode
      if (locations == null || locations.length == 0) {
        // With no detected JVMs, existing mode is never picked: bundled wins if the build bundles
        // a JRE, otherwise alternative. When locations exist and no mode is set, the mode stays
        // null.
        if (isJreBundled(context)) {
          log.debug("No existing JVM locations detected, defaulting to bundled mode");
          context.setVariable(JVM_SELECTION_MODE, BUNDLED_MODE);
        }
        else {
          log.debug("No existing JVM locations detected, defaulting to alternative mode");
          context.setVariable(JVM_SELECTION_MODE, ALTERNATIVE_MODE);
        }
      }
    }
  }

  /**
   * Select JVM.
   */
  public static boolean select(final InstallerContext context,
                               final InstallerScreen screen,
                               final FormEnvironment formEnvironment) throws Exception
  {
    // A null or bundled mode skips both branches below and falls through to the bundled log line.
    String mode = (String) context.getVariable(JVM_SELECTION_MODE);
    log.debug("Selection mode: {}", mode);

    String usedPath = null;

    // alternative
    if (ALTERNATIVE_MODE.equals(mode)) {
      String path = (String)context.getVariable(JVM_ALTERNATIVE_DIR);

      // JVM_ALTERNATIVE_DIR must be non-null here. Blank or whitespace-only input prompts the user
      // and returns false.
      if (path.trim().length() == 0) {
        Util.showErrorMessage("Please select an alternative JVM location.");
        return false;
      }

      String min = context.getCompilerVariable(SYS_JAVA_MIN_VERSION);
      String max = context.getCompilerVariable(SYS_JAVA_MAX_VERSION);

      File location = new File(path);
      // The directory is checked against the same min/max range that detect used. On failure,
      // unattended runs only log the message while interactive runs show it, and both return
      // false.
      if (JVMSelector.getJVMLocation(location, min, max, true) == null) {
        String message = "The selected location does not contain a suitable JVM:\n" + location;
        if (context.isUnattended()) {
          Util.logInfo(null, message);
        }
        else {
          Util.showErrorMessage(message);
        }
        return false;
      }
      usedPath = location.getAbsolutePath();
    }
    // existing
    else if (EXISTING_MODE.equals(mode)) {
      JVMLocation[] locations = (JVMLocation[]) context.getVariable(JVM_LOCATIONS);
      Integer selected = (Integer) context.getVariable(JVM_EXISTING_INDEX);
      // The null checks come before the bounds check so that unboxing and the length access cannot
      // fail. With two locations, for example, index -1 or 2 is rejected.
      if (selected == null || locations == null || selected < 0 || selected >= locations.length) {
        Util.showErrorMessage("Please select an existing JVM location.");
        return false;
      }

      // The array holds JvmLocationDisplay objects stored by detect. Array covariance lets the
      // JVMLocation[] cast succeed.
      JVMLocation location = locations[selected];
      usedPath = location.getJavaHome().getAbsolutePath();
      // JVM_EXISTING_DIR is set only in existing mode.
      context.setVariable(JVM_EXISTING_DIR, usedPath);
    }

    // If we have a location to prefer set it, otherwise assume bundled
    if (usedPath != null) {
      // The path becomes install4j's preferred JVM and is stored in JVM_HOME. That variable is
      // registered so it is written to the response file.
      JVMSelector.setPreferredJVM(usedPath);
      context.setVariable(JVM_HOME, usedPath);
      context.registerResponseFileVariable(JVM_HOME);
      log.info("Using JVM: {}", usedPath);
    }
    else {
      log.info("Using bundled JVM");
    }

    // Only the validation failures above return false; the bundled and null modes also end here
    // with true.
    return true;
  }
}
