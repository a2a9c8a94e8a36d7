/*
 * Static helpers for installer screens and actions that read and write install4j variables.
 * detectDataDir picks a per-OS default data directory and stores it. calculateUrl assembles the
 * HTTP address from the host, port and context-path variables. validateOptionsScreen checks
 * through PortAvailability that the chosen port is free and reports problems in error dialogs. The
 * private constructor prevents instances, and no state is kept beyond the logger.
 */
package com.telralix.nexus.installer;

import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.install4j.common.InstallerAccessible;
import org.sonatype.install4j.common.Variables;

/**
 * Installer helper.
 */
@InstallerAccessible
public class InstallerHelper
{
  private static final Logger log = LoggerFactory.getLogger(InstallerHelper.class);

  private InstallerHelper() {}

  public static final String USER_HOME = "user.home";

  public static final String SYS_SHORT_NAME = "sys.shortName";

  public static final String SYS_LOCAL_APPDATA_DIR = "sys.localAppdataDir";

  public static final String NEXUS_HTTP_HOST = "nexus.httpHost";

  public static final String NEXUS_HTTP_PORT = "nexus.httpPort";

  public static final String NEXUS_HTTP_CONTEXT_PATH = "nexus.httpContextPath";

  public static final String NEXUS_DATA_DIR = "nexus.dataDir";

  /**
   * Branch order matters. Windows and macOS are tested before admin rights, so admins there still
   * get a per-user directory. Only other systems with full admin rights get the fixed system path,
   * and everyone else gets a hidden folder in the home directory.
   */
  public static void detectDataDir(final Context context) {
    File dir;
    File home = new File(System.getProperty(USER_HOME));
    String name = context.getCompilerVariable(SYS_SHORT_NAME);

    if (Util.isWindows()) {
      dir = Variables.getFileVariable(context, SYS_LOCAL_APPDATA_DIR);
      dir = new File(dir, name);
    }
    else if (Util.isMacOS()) {
      dir = new File(home, "Library/Application Support");
      dir = new File(dir, name);
    }
    else if (Util.hasFullAdminRights()) {
      dir = new File("/var/nexus");
    }
    else {
      // For example, a non-admin Linux user with home /home/u and short name abc gets
      // /home/u/.abc.
      dir = new File(home, "." + name);
    }

    log.debug("Detected default {}: {}", NEXUS_DATA_DIR, dir);

    context.setVariable(NEXUS_DATA_DIR, dir.getAbsolutePath());
  }

  public static URL calculateUrl(final Context context) throws MalformedURLException {
    // parse out params from context
    String host = Variables.getStringVariable(context, NEXUS_HTTP_HOST);
    if ("0.0.0.0".equals(host)) { // render 0.0.0.0 as localhost
      host = "localhost";
    }

    String port = Variables.getStringVariable(context, NEXUS_HTTP_PORT);
    String contextPath = Variables.getStringVariable(context, NEXUS_HTTP_CONTEXT_PATH);

    return new URL(String.format("http://%s:%s%s", host, port, contextPath));
  }

  public static boolean validateOptionsScreen(final InstallerContext context, final InstallerScreen screen, final FormEnvironment formEnvironment) {
    return validatePortAvailable(context, NEXUS_HTTP_PORT);
  }

  /**
   * A null error in the result means something already answered on the port, so only an "in use"
   * dialog is shown. A non-null error means the server socket could not be opened; it is logged
   * and its text is shown. false is returned in both cases.
   */
  private static boolean validatePortAvailable(final Context context, final String variable) {
    int port = Variables.getIntegerVariable(context, variable);
    log.debug("Checking port: {}", port);

    PortAvailability.Result result = new PortAvailability().isAvailable(port);
    if (!result.available) {
      if (result.error == null) {
        Util.showErrorMessage("Port is in use: " + port + "\nPlease select another port.");
      }
      else {
        Util.log(result.error);
        Util.showErrorMessage("Port appears to be unavailable:\n" + result.error + "\nPlease select another port.");
      }
    }
    return result.available;
  }
}
