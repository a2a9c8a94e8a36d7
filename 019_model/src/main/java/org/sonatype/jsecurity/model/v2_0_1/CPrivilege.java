/*
 * Serializable type with no members of its own, so instances carry no state.
 */
package org.sonatype.jsecurity.model.v2_0_1;

public class CPrivilege
    implements java.io.Serializable
{
}
