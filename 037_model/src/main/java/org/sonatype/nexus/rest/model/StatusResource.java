/*
 * Gathers the reported state of the server into one bean: client permissions, start and
 * configuration timestamps, upgrade and first-start flags, operation mode, state, version, an
 * error cause and a nested configuration validation response. Every member is a plain field with a
 * getter and setter, and nothing is checked or derived. A new object has every reference null
 * except the model encoding, and every flag false.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import org.sonatype.security.rest.model.AuthenticationClientPermissions;
import java.util.Date;

public class StatusResource
    implements Serializable
{

    /**
     * Stored by reference as given; this class only holds it and hands it back.
     */
    private AuthenticationClientPermissions clientPermissions;

    public AuthenticationClientPermissions getClientPermissions()
    {
        return this.clientPermissions;
    }

    /**
     * Starts false, like firstStart and instanceUpgraded.
     */
    private boolean configurationUpgraded = false;

    public boolean isConfigurationUpgraded()
    {
        return this.configurationUpgraded;
    }

    /**
     * Null until set; when present, it carries its own valid flag and its own error and warning
     * lists.
     */
    private StatusConfigurationValidationResponse configurationValidationResponse;

    public StatusConfigurationValidationResponse getConfigurationValidationResponse()
    {
        return this.configurationValidationResponse;
    }

    /**
     * Null unless setErrorCause is called; nothing here ties it to state.
     */
    private String errorCause;

    public String getErrorCause()
    {
        return this.errorCause;
    }

    private boolean firstStart = false;

    public boolean isFirstStart()
    {
        return this.firstStart;
    }

    /**
     * Date objects are mutable and the setters keep the caller's instance, so changing that Date
     * later also changes what this getter returns.
     */
    private Date initializedAt;

    public Date getInitializedAt()
    {
        return this.initializedAt;
    }

    private boolean instanceUpgraded = false;

    public boolean isInstanceUpgraded()
    {
        return this.instanceUpgraded;
    }

    private Date lastConfigChange;

    public Date getLastConfigChange()
    {
        return this.lastConfigChange;
    }

    /**
     * operationMode and state are free strings; no fixed set of values is enforced here.
     */
    private String operationMode;

    public String getOperationMode()
    {
        return this.operationMode;
    }

    private Date startedAt;

    public Date getStartedAt()
    {
        return this.startedAt;
    }

    private String state;

    public String getState()
    {
        return this.state;
    }

    private String version;

    public String getVersion()
    {
        return this.version;
    }

    public void setClientPermissions( AuthenticationClientPermissions clientPermissions )
    {
        this.clientPermissions = clientPermissions;
    }

    public void setConfigurationUpgraded( boolean configurationUpgraded )
    {
        this.configurationUpgraded = configurationUpgraded;
    }

    public void setConfigurationValidationResponse(
        StatusConfigurationValidationResponse configurationValidationResponse )
    {
        this.configurationValidationResponse = configurationValidationResponse;
    }

    public void setErrorCause( String errorCause )
    {
        this.errorCause = errorCause;
    }

    public void setFirstStart( boolean firstStart )
    {
        this.firstStart = firstStart;
    }

    public void setInitializedAt( Date initializedAt )
    {
        this.initializedAt = initializedAt;
    }

    public void setInstanceUpgraded( boolean instanceUpgraded )
    {
        this.instanceUpgraded = instanceUpgraded;
    }

    public void setLastConfigChange( Date lastConfigChange )
    {
        this.lastConfigChange = lastConfigChange;
    }

    public void setOperationMode( String operationMode )
    {
        this.operationMode = operationMode;
    }

    public void setStartedAt( Date startedAt )
    {
        this.startedAt = startedAt;
    }

    public void setState( String state )
    {
        this.state = state;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }
    /**
     * UTF-8 by default; setModelEncoding replaces it without checks.
     */
    private String modelEncoding = "UTF-8";

    public void setModelEncoding( String modelEncoding )
    {
        this.modelEncoding = modelEncoding;
    }

    public String getModelEncoding()
    {
        return this.modelEncoding;
    }
}
