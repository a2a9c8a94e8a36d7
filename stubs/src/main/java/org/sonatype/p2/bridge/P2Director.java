// Stand-in for the p2 bridge: the p2 director, which changes a profile's installed roots and records each change as
// a new profile state through P2ProfileRegistry.
package org.sonatype.p2.bridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Unlike the p2 director, which resolves requirements and fetches and installs artifacts into the
 * location, each operation here only rewrites the list of root units as a new profile state, so no
 * dependency is resolved and nothing is downloaded.
 */
@Singleton
public class P2Director
{
    private final P2ProfileRegistry registry;

    private final MetadataRepository metadata;

    @Inject
    public P2Director(final P2ProfileRegistry registry, final MetadataRepository metadata)
    {
        this.registry = registry;
        this.metadata = metadata;
    }

    public void install(final LogProxy log, final File location, final String profile, final Collection<String> ius,
                        final Collection<String> repositories, final String tag) throws IOException
    {
        final Map<String, IUIdentity> roots = roots(location, profile);
        final Collection<IUIdentity> available = metadata.getInstallableUnits(repositories);
        for (final String iu : ius) {
            final IUIdentity unit = iu.contains("/") ? IUIdentity.parse(iu) : MetadataRepository.newest(available, iu);
            if (unit == null || !available.contains(unit)) {
                throw new IllegalArgumentException("IU [" + iu + "] is not available in " + repositories);
            }
            log.info("Installing " + unit);
            roots.put(unit.getId(), unit);
        }
        write(log, location, profile, roots.values(), Collections.emptyList(), tag);
    }

    public void update(final LogProxy log, final File location, final String profile,
                       final List<String> profileProperties, final Collection<String> repositories, final String tag)
        throws IOException
    {
        if (registry.newest(location, profile) == null) {
            throw new IllegalStateException("Profile [" + profile + "] is not installed in " + location);
        }
        final Map<String, IUIdentity> roots = roots(location, profile);
        final List<IUIdentity> updates = metadata.getUpdates(roots.values(), repositories);
        if (updates.isEmpty()) {
            log.info("Nothing to update");
            return;
        }
        for (final IUIdentity update : updates) {
            log.info("Updating " + update.getId() + " from " + roots.get(update.getId()).getVersion() + " to "
                + update.getVersion());
            roots.put(update.getId(), update);
        }
        write(log, location, profile, roots.values(), profileProperties, tag);
    }

    public void uninstall(final LogProxy log, final File location, final String profile,
                          final List<String> profileProperties, final String iu,
                          final Collection<String> repositories, final String tag) throws IOException
    {
        final Map<String, IUIdentity> roots = roots(location, profile);
        final IUIdentity root = roots.values().stream()
            .filter(each -> each.getId().equals(iu) || each.identity().equals(iu)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("IU [" + iu + "] is not installed in profile [" + profile + "]"));
        log.info("Uninstalling " + root);
        roots.remove(root.getId());
        write(log, location, profile, roots.values(), profileProperties, tag);
    }

    public void rollback(final LogProxy log, final File location, final String profile, final long timestamp,
                         final Collection<String> repositories, final String tag) throws IOException
    {
        final ProfileTimestamp[] states = registry.getProfileTimestamps(location, profile);
        ProfileTimestamp target = null;
        for (final ProfileTimestamp state : states == null ? new ProfileTimestamp[0] : states) {
            if (state.getTimestamp() == timestamp) {
                target = state;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("Profile [" + profile + "] has no state " + timestamp);
        }
        final Collection<IUIdentity> available = metadata.getInstallableUnits(repositories);
        for (final IUIdentity root : target.getRoots()) {
            if (!available.contains(root)) {
                throw new IllegalArgumentException("IU [" + root + "] is not available in " + repositories);
            }
        }
        log.info("Rolling back to state " + timestamp);
        write(log, location, profile, target.getRoots(), Collections.emptyList(), tag);
    }

    private Map<String, IUIdentity> roots(final File location, final String profile) throws IOException
    {
        final Map<String, IUIdentity> roots = new LinkedHashMap<>();
        final ProfileTimestamp newest = registry.newest(location, profile);
        for (final IUIdentity root : newest == null ? new ArrayList<IUIdentity>() : newest.getRoots()) {
            roots.put(root.getId(), root);
        }
        return roots;
    }

    private void write(final LogProxy log, final File location, final String profile,
                       final Collection<IUIdentity> roots, final List<String> profileProperties, final String tag)
        throws IOException
    {
        final long timestamp = registry.write(location, profile, roots, profileProperties, tag);
        log.info(String.format("Profile [%s] state %s (%s)", profile, timestamp, tag));
    }
}
