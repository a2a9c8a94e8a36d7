/*
 * A CSchedule subtype adding no fields or methods; only its class distinguishes it.
 */
package org.sonatype.nexus.configuration.model.v1_0_3;

import java.io.Serializable;

public class CRunNowSchedule
    extends CSchedule
    implements Serializable
{
}
