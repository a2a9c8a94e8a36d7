package com.telralix.nexus.staging.client;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Client operations on staging profiles and their repositories. Each repository action takes the
 * owning profile id, followed by the repository ids as varargs, so one call can act on several
 * repositories. An empty varargs list is allowed by the signature. matchProfile may throw when no
 * profile matches. deploy returns the same service so several uploads can be chained, and it
 * reports I/O failures as IOException.
 */
public interface StagingWorkflowV1Service {
  
  /**
   * List the available Staging Profiles, depending on user's authorization.
   * 
   * @return a list of Staging Profiles accessible to the current user.
   */
  List<Profile> listProfiles();
  
  /**
   * List the current Staging Repository status records for the specified staging profile.
   * 
   * @param profileId Identifies the staging profile.
   * @return The list of {@link StagingRepository}.
   */
  List<StagingRepository> listStagingRepositories(final String profileId);
  
  /**
   * Find the appropriate Staging Profile based on the request parameters.
   * 
   * @param parameters
   *          The parameters to look at for finding the profile.
   * @return The desired profile, or may throw an Exception, if matching fails.
   */
  Profile matchProfile(final ProfileMatchingParameters parameters);
  
  /**
   * Select one of the Staging Profiles by name.
   * 
   * @param profileName
   *          the name of the profile to use
   * @return the selected Profile.
   */
  Profile selectProfile(final String profileName);
  
  /**
   * Close staging repositories for a staging profile, marking them as "finished".
   * 
   * @param profileId
   *          repositories are related to this profile.
   * @param repositoryIds
   *          the repositories that need to be marked as closed.
   */
  void finishStagingRepositories(final String profileId, String... repositoryIds);
  
  /**
   * Drop staging repositories for a staging profile.
   */
  void dropStagingRepositories(final String profileId, final String... repositoryIds);
  
  /**
   * Release staging repositories for a staging profile.
   */
  void releaseStagingRepositories(final String profileId, final String... repositoryIds);
  
  /**
   * Promote staging repositories for a staging profile into the target repository.
   */
  void promoteStagingRepositories(final String profileId, String targetRepositoryId,
                                  final String... repositoryIds);
  
  /**
   * Deploy a file into the repository of the profile, at the provided path.
   * 
   * @return Returns itself for chained invocations.
   */
  StagingWorkflowV1Service deploy(final String profileId, final String path,
                                  final File file) throws IOException;

}
