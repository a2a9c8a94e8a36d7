/*
 * Declares one conversion per configuration type, each taking the same-named class from the v2_2_0
 * model package and returning its v2_5_0 counterpart. The root is upgradeConfiguration, whose
 * result is the v2_5_0 Configuration that owns the lists of repositories, targets, tasks, plugins
 * and remote instances plus the single settings objects; the nested types each get their own
 * method, so one part can be converted without the whole tree.
 */
package org.sonatype.nexus.configuration.model.v2_5_0.upgrade;

import org.sonatype.nexus.configuration.model.v2_5_0.CErrorReporting;
import org.sonatype.nexus.configuration.model.v2_5_0.CHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CLocalStorage;
import org.sonatype.nexus.configuration.model.v2_5_0.CMirror;
import org.sonatype.nexus.configuration.model.v2_5_0.CNotification;
import org.sonatype.nexus.configuration.model.v2_5_0.CNotificationTarget;
import org.sonatype.nexus.configuration.model.v2_5_0.CPathMappingItem;
import org.sonatype.nexus.configuration.model.v2_5_0.CPlugin;
import org.sonatype.nexus.configuration.model.v2_5_0.CProps;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteAuthentication;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteConnectionSettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteHttpProxySettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteNexusInstance;
import org.sonatype.nexus.configuration.model.v2_5_0.CRemoteStorage;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepository;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryGrouping;
import org.sonatype.nexus.configuration.model.v2_5_0.CRepositoryTarget;
import org.sonatype.nexus.configuration.model.v2_5_0.CRestApiSettings;
import org.sonatype.nexus.configuration.model.v2_5_0.CRouting;
import org.sonatype.nexus.configuration.model.v2_5_0.CScheduleConfig;
import org.sonatype.nexus.configuration.model.v2_5_0.CScheduledTask;
import org.sonatype.nexus.configuration.model.v2_5_0.CSmtpConfiguration;
import org.sonatype.nexus.configuration.model.v2_5_0.Configuration;

/**
 * Only signatures are given here, so implementers decide how each field is carried over and what
 * to return for any input.
 */
public interface VersionUpgrade
{

    /**
     * Each method below pairs one v2_2_0 parameter with a v2_5_0 return type of the same simple
     * name, so both packages must be spelled out and the fully qualified parameter type is the
     * only way to tell them apart.
     */
    CErrorReporting upgradeCErrorReporting( org.sonatype.nexus.configuration.model.v2_2_0.CErrorReporting cErrorReporting );

    CHttpProxySettings upgradeCHttpProxySettings( org.sonatype.nexus.configuration.model.v2_2_0.CHttpProxySettings cHttpProxySettings );

    CLocalStorage upgradeCLocalStorage( org.sonatype.nexus.configuration.model.v2_2_0.CLocalStorage cLocalStorage );

    CMirror upgradeCMirror( org.sonatype.nexus.configuration.model.v2_2_0.CMirror cMirror );

    CNotification upgradeCNotification( org.sonatype.nexus.configuration.model.v2_2_0.CNotification cNotification );

    CNotificationTarget upgradeCNotificationTarget( org.sonatype.nexus.configuration.model.v2_2_0.CNotificationTarget cNotificationTarget );

    CPathMappingItem upgradeCPathMappingItem( org.sonatype.nexus.configuration.model.v2_2_0.CPathMappingItem cPathMappingItem );

    CPlugin upgradeCPlugin( org.sonatype.nexus.configuration.model.v2_2_0.CPlugin cPlugin );

    CProps upgradeCProps( org.sonatype.nexus.configuration.model.v2_2_0.CProps cProps );

    CRemoteAuthentication upgradeCRemoteAuthentication( org.sonatype.nexus.configuration.model.v2_2_0.CRemoteAuthentication cRemoteAuthentication );

    CRemoteConnectionSettings upgradeCRemoteConnectionSettings( org.sonatype.nexus.configuration.model.v2_2_0.CRemoteConnectionSettings cRemoteConnectionSettings );

    CRemoteHttpProxySettings upgradeCRemoteHttpProxySettings( org.sonatype.nexus.configuration.model.v2_2_0.CRemoteHttpProxySettings cRemoteHttpProxySettings );

    CRemoteNexusInstance upgradeCRemoteNexusInstance( org.sonatype.nexus.configuration.model.v2_2_0.CRemoteNexusInstance cRemoteNexusInstance );

    CRemoteStorage upgradeCRemoteStorage( org.sonatype.nexus.configuration.model.v2_2_0.CRemoteStorage cRemoteStorage );

    /**
     * A CRepository result is what Configuration.addRepository and getRepositories take, so this
     * conversion feeds the repositories list of an upgraded configuration.
     */
    CRepository upgradeCRepository( org.sonatype.nexus.configuration.model.v2_2_0.CRepository cRepository );

    CRepositoryGrouping upgradeCRepositoryGrouping( org.sonatype.nexus.configuration.model.v2_2_0.CRepositoryGrouping cRepositoryGrouping );

    CRepositoryTarget upgradeCRepositoryTarget( org.sonatype.nexus.configuration.model.v2_2_0.CRepositoryTarget cRepositoryTarget );

    CRestApiSettings upgradeCRestApiSettings( org.sonatype.nexus.configuration.model.v2_2_0.CRestApiSettings cRestApiSettings );

    CRouting upgradeCRouting( org.sonatype.nexus.configuration.model.v2_2_0.CRouting cRouting );

    /**
     * The result's type is compared against string constants such as TYPE_WEEKLY or TYPE_ADVANCED,
     * and its day lists are created empty on first get when left unset.
     */
    CScheduleConfig upgradeCScheduleConfig( org.sonatype.nexus.configuration.model.v2_2_0.CScheduleConfig cScheduleConfig );

    /**
     * The returned task holds a CScheduleConfig in its schedule field and a list of CProps, which
     * match the return types of upgradeCScheduleConfig and upgradeCProps.
     */
    CScheduledTask upgradeCScheduledTask( org.sonatype.nexus.configuration.model.v2_2_0.CScheduledTask cScheduledTask );

    CSmtpConfiguration upgradeCSmtpConfiguration( org.sonatype.nexus.configuration.model.v2_2_0.CSmtpConfiguration cSmtpConfiguration );

    /**
     * A v2_5_0 Configuration built with new starts with version "2.5.0" (MODEL_VERSION) and
     * modelEncoding "UTF-8", and keeps them unless a setter replaces them.
     */
    Configuration upgradeConfiguration( org.sonatype.nexus.configuration.model.v2_2_0.Configuration configuration );

}
