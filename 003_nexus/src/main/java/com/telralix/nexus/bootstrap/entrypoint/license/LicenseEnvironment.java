/*
 * Resolves the license file location from the NEXUS_LICENSE_FILE environment variable, giving its
 * absolute path, or null when the variable is unset; the bean exists only when nexus.spring.only
 * is true.
 */
package com.telralix.nexus.bootstrap.entrypoint.license;

import java.io.File;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
@ConditionalOnProperty(value = "nexus.spring.only", havingValue = "true")
public class LicenseEnvironment
{
  private static final String ENV_LICENSE = "NEXUS_LICENSE_FILE";

  public File getLicenseFile() {
    return System.getenv(ENV_LICENSE) != null
        ? new File(System.getenv(ENV_LICENSE)).getAbsoluteFile()
        : null;
  }
}
