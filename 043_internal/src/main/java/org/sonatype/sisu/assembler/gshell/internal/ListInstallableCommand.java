package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds the qualifier of the list of installable units that the updates listing is handed.
 */
public class ListInstallableCommand
{

    @BindingAnnotation
    @Target({ ElementType.FIELD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Latest
    {
    }

}
