/*
 * Serializable type that declares no members, so it holds no state.
 */
package org.sonatype.jsecurity.model.v2_0_1;

public class CRole
    implements java.io.Serializable
{
}
