// Stand-in for the installer's common helpers: marks a class whose static methods installer scripts call.
package org.sonatype.install4j.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InstallerAccessible
{
}
