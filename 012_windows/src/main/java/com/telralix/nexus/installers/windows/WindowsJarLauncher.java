/*
 * Runs the packaged application through the Spring Boot jar launcher, but exits with status 0
 * instead when any argument is exactly "stop".
 */
package com.telralix.nexus.installers.windows;

import java.util.Arrays;

import org.springframework.boot.loader.launch.JarLauncher;

public class WindowsJarLauncher extends JarLauncher
{
  public WindowsJarLauncher() throws Exception {
    super();
  }

  public static void main(String[] args) throws Exception {
    // A null array skips the check; "stop" must be a whole argument, so "--stop" still launches.
    if (args != null && Arrays.asList(args).contains("stop")) {
      System.exit(0);
    }
    new WindowsJarLauncher().launch(args);
  }

  @Override
  protected void launch(String[] args) throws Exception {
    super.launch(args);
  }
}
