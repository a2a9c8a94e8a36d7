/*
 * Serializable type with an empty body, so instances hold no fields.
 */
package org.sonatype.jsecurity.model.v2_0_1;

public class CUser
    implements java.io.Serializable
{
}
