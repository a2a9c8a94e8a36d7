/*
 * Carries the server-wide settings as one XML document: nested objects for remote connections, the
 * HTTP proxy, the REST API, SMTP, error reporting and system notifications, plus the security
 * switches, the anonymous account and the list of security realm names. Every property is bound
 * through its annotated getter and plain setter. Setters store what they are given without copying
 * or checking it, so callers share the nested objects and the list with this resource. Reference
 * fields start null until set, while the boolean switches start false.
 */
package org.sonatype.nexus.rest.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Global configuration DTO, retaining XML annotations.
 *
 */
@XmlType( name = "global-settings-item", namespace = "" )
public class GlobalConfigurationResource
    implements Serializable
{

    /**
     * Nested settings objects such as this one are null until a setter supplies them, and JAXB
     * then leaves their elements out on output.
     */
    private RemoteConnectionSettings globalConnectionSettings;

    private ErrorReportingSettings errorReportingSettings;

    private SystemNotificationSettings systemNotificationSettings;

    /**
     * Realm names in the order given; the list itself stays null if never set.
     */
    private List<String> securityRealms;

    private RemoteHttpProxySettings globalHttpProxySettings;

    /**
     * Paired with securityAnonymousUsername below; both are plain strings with no check that they
     * are set together.
     */
    private String securityAnonymousPassword;

    /**
     * Independent of securityEnabled here; nothing in this class ties the two flags to each other.
     */
    private boolean securityAnonymousAccessEnabled;

    private SmtpSettings smtpSettings;

    private boolean securityEnabled;

    private String securityAnonymousUsername;

    private RestApiSettings globalRestApiSettings;

    @XmlElement(name = "globalConnectionSettings", namespace = "")
    public RemoteConnectionSettings getGlobalConnectionSettings()
    {
        return globalConnectionSettings;
    }

    public void setGlobalConnectionSettings( RemoteConnectionSettings globalConnectionSettings )
    {
        this.globalConnectionSettings = globalConnectionSettings;
    }

    @XmlElement(name = "errorReportingSettings", namespace = "")
    public ErrorReportingSettings getErrorReportingSettings()
    {
        return errorReportingSettings;
    }

    public void setErrorReportingSettings( ErrorReportingSettings errorReportingSettings )
    {
        this.errorReportingSettings = errorReportingSettings;
    }

    @XmlElement(name = "systemNotificationSettings", namespace = "")
    public SystemNotificationSettings getSystemNotificationSettings()
    {
        return systemNotificationSettings;
    }

    public void setSystemNotificationSettings( SystemNotificationSettings systemNotificationSettings )
    {
        this.systemNotificationSettings = systemNotificationSettings;
    }

    /**
     * The wrapper gives one securityRealms element holding one securityRealmItem element per name,
     * so two realms yield two items in list order. A null list leaves the wrapper out, while an
     * empty list writes an empty wrapper.
     */
    @XmlElement(name = "securityRealmItem", namespace = "")
    @XmlElementWrapper(name = "securityRealms", namespace = "")
    public List<String> getSecurityRealms()
    {
        return securityRealms;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this resource.
     */
    public void setSecurityRealms( List<String> securityRealms )
    {
        this.securityRealms = securityRealms;
    }

    @XmlElement(name = "globalHttpProxySettings", namespace = "")
    public RemoteHttpProxySettings getGlobalHttpProxySettings()
    {
        return globalHttpProxySettings;
    }

    public void setGlobalHttpProxySettings( RemoteHttpProxySettings globalHttpProxySettings )
    {
        this.globalHttpProxySettings = globalHttpProxySettings;
    }

    @XmlElement(name = "securityAnonymousPassword", namespace = "")
    public String getSecurityAnonymousPassword()
    {
        return securityAnonymousPassword;
    }

    public void setSecurityAnonymousPassword( String securityAnonymousPassword )
    {
        this.securityAnonymousPassword = securityAnonymousPassword;
    }

    @XmlElement(name = "securityAnonymousAccessEnabled", namespace = "")
    public boolean getSecurityAnonymousAccessEnabled()
    {
        return securityAnonymousAccessEnabled;
    }

    public void setSecurityAnonymousAccessEnabled( boolean securityAnonymousAccessEnabled )
    {
        this.securityAnonymousAccessEnabled = securityAnonymousAccessEnabled;
    }

    @XmlElement(name = "smtpSettings", namespace = "")
    public SmtpSettings getSmtpSettings()
    {
        return smtpSettings;
    }

    public void setSmtpSettings( SmtpSettings smtpSettings )
    {
        this.smtpSettings = smtpSettings;
    }

    @XmlElement(name = "securityEnabled", namespace = "")
    public boolean getSecurityEnabled()
    {
        return securityEnabled;
    }

    public void setSecurityEnabled( boolean securityEnabled )
    {
        this.securityEnabled = securityEnabled;
    }

    @XmlElement(name = "securityAnonymousUsername", namespace = "")
    public String getSecurityAnonymousUsername()
    {
        return securityAnonymousUsername;
    }

    public void setSecurityAnonymousUsername( String securityAnonymousUsername )
    {
        this.securityAnonymousUsername = securityAnonymousUsername;
    }

    @XmlElement(name = "globalRestApiSettings", namespace = "")
    public RestApiSettings getGlobalRestApiSettings()
    {
        return globalRestApiSettings;
    }

    public void setGlobalRestApiSettings( RestApiSettings globalRestApiSettings )
    {
        this.globalRestApiSettings = globalRestApiSettings;
    }
}
