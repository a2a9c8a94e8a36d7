/*
 * Declares one conversion method per configuration model type. Each method takes the object of the
 * same simple name from the v2_5_0 package and returns its counterpart from the unversioned model
 * package. The old and new types share simple names, so only the new ones are imported and every
 * old type is written fully qualified. upgradeConfiguration maps the root Configuration object,
 * and the other twenty-two methods each cover a single model element type.
 */
package org.sonatype.nexus.configuration.model.v2_7_0.upgrade;

import org.sonatype.nexus.configuration.model.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.CLocalStorage;
import org.sonatype.nexus.configuration.model.CMirror;
import org.sonatype.nexus.configuration.model.CNotification;
import org.sonatype.nexus.configuration.model.CNotificationTarget;
import org.sonatype.nexus.configuration.model.CPathMappingItem;
import org.sonatype.nexus.configuration.model.CPlugin;
import org.sonatype.nexus.configuration.model.CProps;
import org.sonatype.nexus.configuration.model.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.CRemoteProxySettings;
import org.sonatype.nexus.configuration.model.CRemoteStorage;
import org.sonatype.nexus.configuration.model.CRepository;
import org.sonatype.nexus.configuration.model.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.CRestApiSettings;
import org.sonatype.nexus.configuration.model.CRouting;
import org.sonatype.nexus.configuration.model.CScheduleConfig;
import org.sonatype.nexus.configuration.model.CScheduledTask;
import org.sonatype.nexus.configuration.model.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.Configuration;

/**
 * Holds no state and fixes no call order, so a caller needs only an implementation and the v2_5_0
 * object to convert.
 */
public interface VersionUpgrade
{

    /**
     * The parameter type is fully qualified because the simple name CHttpProxySettings already
     * refers to the imported new-model class, which is the return type.
     */
    CHttpProxySettings upgradeCHttpProxySettings( org.sonatype.nexus.configuration.model.v2_5_0.CHttpProxySettings cHttpProxySettings );

    CLocalStorage upgradeCLocalStorage( org.sonatype.nexus.configuration.model.v2_5_0.CLocalStorage cLocalStorage );

    CMirror upgradeCMirror( org.sonatype.nexus.configuration.model.v2_5_0.CMirror cMirror );

    CNotification upgradeCNotification( org.sonatype.nexus.configuration.model.v2_5_0.CNotification cNotification );

    CNotificationTarget upgradeCNotificationTarget( org.sonatype.nexus.configuration.model.v2_5_0.CNotificationTarget cNotificationTarget );

    CPathMappingItem upgradeCPathMappingItem( org.sonatype.nexus.configuration.model.v2_5_0.CPathMappingItem cPathMappingItem );

    CPlugin upgradeCPlugin( org.sonatype.nexus.configuration.model.v2_5_0.CPlugin cPlugin );

    CProps upgradeCProps( org.sonatype.nexus.configuration.model.v2_5_0.CProps cProps );

    /**
     * Remote authentication, connection settings, proxy settings and storage each have their own
     * method, so an implementation can convert each of these objects separately.
     */
    CRemoteAuthentication upgradeCRemoteAuthentication( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteAuthentication cRemoteAuthentication );

    CRemoteConnectionSettings upgradeCRemoteConnectionSettings( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteConnectionSettings cRemoteConnectionSettings );

    CRemoteHttpProxySettings upgradeCRemoteHttpProxySettings( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteHttpProxySettings cRemoteHttpProxySettings );

    CRemoteNexusInstance upgradeCRemoteNexusInstance( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteNexusInstance cRemoteNexusInstance );

    CRemoteProxySettings upgradeCRemoteProxySettings( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteProxySettings cRemoteProxySettings );

    CRemoteStorage upgradeCRemoteStorage( org.sonatype.nexus.configuration.model.v2_5_0.CRemoteStorage cRemoteStorage );

    /**
     * Takes a v2_5_0 CRepository and returns the imported new-model CRepository; the two types
     * differ only by package, which the fully qualified parameter makes explicit.
     */
    CRepository upgradeCRepository( org.sonatype.nexus.configuration.model.v2_5_0.CRepository cRepository );

    CRepositoryGrouping upgradeCRepositoryGrouping( org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryGrouping cRepositoryGrouping );

    CRepositoryTarget upgradeCRepositoryTarget( org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryTarget cRepositoryTarget );

    CRestApiSettings upgradeCRestApiSettings( org.sonatype.nexus.configuration.model.v2_5_0.CRestApiSettings cRestApiSettings );

    CRouting upgradeCRouting( org.sonatype.nexus.configuration.model.v2_5_0.CRouting cRouting );

    CScheduleConfig upgradeCScheduleConfig( org.sonatype.nexus.configuration.model.v2_5_0.CScheduleConfig cScheduleConfig );

    /**
     * Scheduled tasks and their schedule settings are converted by separate methods, because
     * CScheduleConfig and CScheduledTask are separate types in both packages.
     */
    CScheduledTask upgradeCScheduledTask( org.sonatype.nexus.configuration.model.v2_5_0.CScheduledTask cScheduledTask );

    CSmtpConfiguration upgradeCSmtpConfiguration( org.sonatype.nexus.configuration.model.v2_5_0.CSmtpConfiguration cSmtpConfiguration );

    /**
     * Takes the v2_5_0 root Configuration and returns the Configuration type imported from the
     * unversioned model package.
     */
    Configuration upgradeConfiguration( org.sonatype.nexus.configuration.model.v2_5_0.Configuration configuration );

}
