/*
 * Holds an enabled flag and a list of CNotificationTarget entries. The list is created empty on
 * first read, so callers can add targets through the getter without setting a list first.
 */
package org.sonatype.nexus.configuration.model.v2_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CNotification
    implements Serializable
{
    private List<CNotificationTarget> notificationTargets;

    /**
     * This is a Java boolean field, so it reads false until set.
     */
    private boolean enabled;

    private String modelEncoding = "UTF-8";

    public List<CNotificationTarget> getNotificationTargets()
    {
        // A never-set or null-set list reads as a new empty ArrayList that is then kept, so later
        // reads and adds share that one list.
        if ( this.notificationTargets == null )
        {
            this.notificationTargets = new ArrayList<CNotificationTarget>();
        }
        return this.notificationTargets;
    }

    public void setNotificationTargets( List<CNotificationTarget> notificationTargets )
    {
        this.notificationTargets = notificationTargets;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }
}
