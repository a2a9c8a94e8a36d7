// Stand-in for the p2 bridge: reads p2 metadata repositories in their plain form, a directory (file: or http: URL)
// holding content.txt with one "<id> <version>" line per installable unit.
package org.sonatype.p2.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class MetadataRepository
{
    public Collection<IUIdentity> getInstallableUnits(final Collection<String> repositories) throws IOException
    {
        final Set<IUIdentity> units = new LinkedHashSet<>();
        for (final String repository : repositories) {
            // A p2 repository keeps its metadata in content.xml or content.jar, or in a composite
            // of child repositories, and this stub reads neither of them, so a real p2 repository
            // URL fails here with IOException.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(new URL(repository.endsWith("/") ? repository : repository + "/"), "content.txt").openStream(),
                StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        final String[] parts = line.split("\\s+");
                        units.add(new IUIdentity(parts[0], parts[1]));
                    }
                }
            }
            catch (IOException | RuntimeException e) {
                throw new IOException("Cannot read repository " + repository + ": " + e, e);
            }
        }
        return units;
    }

    /**
     * For each installed unit, in order, the newest available unit of its id with a higher version.
     */
    public List<IUIdentity> getUpdates(final Collection<IUIdentity> installed, final Collection<String> repositories)
        throws IOException
    {
        final Collection<IUIdentity> available = getInstallableUnits(repositories);
        final List<IUIdentity> updates = new ArrayList<>();
        for (final IUIdentity iu : installed) {
            final IUIdentity newest = newest(available, iu.getId());
            if (newest != null && compareVersions(newest.getVersion(), iu.getVersion()) > 0) {
                updates.add(newest);
            }
        }
        return updates;
    }

    static IUIdentity newest(final Collection<IUIdentity> available, final String id)
    {
        IUIdentity newest = null;
        for (final IUIdentity iu : available) {
            if (iu.getId().equals(id) && (newest == null || compareVersions(iu.getVersion(), newest.getVersion()) > 0)) {
                newest = iu;
            }
        }
        return newest;
    }

    /**
     * OSGi order: major.minor.micro numerically (a missing part is 0), then the qualifier as text.
     */
    static int compareVersions(final String a, final String b)
    {
        final String[] x = a.split("\\.", 4);
        final String[] y = b.split("\\.", 4);
        for (int i = 0; i < 3; i++) {
            final int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return (x.length > 3 ? x[3] : "").compareTo(y.length > 3 ? y[3] : "");
    }
}
