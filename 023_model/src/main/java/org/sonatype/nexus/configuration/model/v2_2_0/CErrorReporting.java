/*
 * Holds error-reporting settings as a serializable bean: four nullable strings, two flags and a
 * model encoding. Each value is read and written only through its paired getter and setter, with
 * no checks or derived values.
 */
package org.sonatype.nexus.configuration.model.v2_2_0;

import java.io.Serializable;

public class CErrorReporting
    implements Serializable
{
    /**
     * Null until set. The setter stores whatever reference it is given, including null, and the
     * getter returns it unchanged.
     */
    private String jiraPassword;

    private String jiraProject;

    private String jiraUrl;

    private String jiraUsername;

    /**
     * Both booleans start false when no setter has been called, so a fresh instance reads as
     * disabled and not using the global proxy.
     */
    private boolean enabled;

    private boolean useGlobalProxy;

    /**
     * Starts as "UTF-8" rather than null. Nothing here reads it, and setModelEncoding may replace
     * it with any string or null.
     */
    private String modelEncoding = "UTF-8";

    public String getJiraPassword()
    {
        return this.jiraPassword;
    }

    public void setJiraPassword( String jiraPassword )
    {
        this.jiraPassword = jiraPassword;
    }

    public String getJiraProject()
    {
        return this.jiraProject;
    }

    public void setJiraProject( String jiraProject )
    {
        this.jiraProject = jiraProject;
    }

    public String getJiraUrl()
    {
        return this.jiraUrl;
    }

    public void setJiraUrl( String jiraUrl )
    {
        this.jiraUrl = jiraUrl;
    }

    public String getJiraUsername()
    {
        return this.jiraUsername;
    }

    public void setJiraUsername( String jiraUsername )
    {
        this.jiraUsername = jiraUsername;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public boolean isUseGlobalProxy()
    {
        return this.useGlobalProxy;
    }

    public void setUseGlobalProxy( boolean useGlobalProxy )
    {
        this.useGlobalProxy = useGlobalProxy;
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
