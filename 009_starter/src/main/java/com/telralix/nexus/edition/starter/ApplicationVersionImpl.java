/*
 * Reports the fixed edition name PRO-STARTER; everything else comes from
 * ApplicationVersionSupport.
 */
package com.telralix.nexus.edition.starter;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.app.ApplicationVersionSupport;

@Singleton
@Named("PRO-STARTER")
public class ApplicationVersionImpl
    extends ApplicationVersionSupport
{
  @Override
  public String getEdition()
  {
    return "PRO-STARTER";
  }
}
