// Stand-in for the p2 bridge: the profile registry, one properties file per profile state under
// <location>/p2/profiles/<profile>/<timestamp>.properties (keys tag, roots, property.<key>).
package org.sonatype.p2.bridge;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.inject.Singleton;

@Singleton
public class P2ProfileRegistry
{
    /**
     * All states of the profile, oldest first; null when the profile does not exist.
     */
    public ProfileTimestamp[] getProfileTimestamps(final File location, final String profile) throws IOException
    {
        final File[] files = directory(location, profile).listFiles((dir, name) -> name.endsWith(".properties"));
        if (files == null) {
            return null;
        }
        final List<ProfileTimestamp> states = new ArrayList<>();
        for (final File file : files) {
            final Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            final List<IUIdentity> roots = new ArrayList<>();
            for (final String root : properties.getProperty("roots", "").split(" ")) {
                if (!root.isEmpty()) {
                    roots.add(IUIdentity.parse(root));
                }
            }
            final String name = file.getName();
            states.add(new ProfileTimestamp(Long.parseLong(name.substring(0, name.length() - ".properties".length())),
                properties.getProperty("tag"), roots));
        }
        states.sort(Comparator.comparingLong(ProfileTimestamp::getTimestamp));
        return states.toArray(new ProfileTimestamp[0]);
    }

    ProfileTimestamp newest(final File location, final String profile) throws IOException
    {
        final ProfileTimestamp[] states = getProfileTimestamps(location, profile);
        return states == null || states.length == 0 ? null : states[states.length - 1];
    }

    /**
     * Writes a new state and returns its timestamp: the current time, or the newest state's plus 1.
     */
    long write(final File location, final String profile, final Collection<IUIdentity> roots,
               final List<String> profileProperties, final String tag) throws IOException
    {
        final ProfileTimestamp newest = newest(location, profile);
        final long timestamp = Math.max(System.currentTimeMillis(), newest == null ? 0 : newest.getTimestamp() + 1);
        final Properties properties = new Properties();
        properties.setProperty("tag", tag == null ? "" : tag);
        properties.setProperty("roots", roots.stream().sorted(Comparator.comparing(IUIdentity::getId))
            .map(IUIdentity::identity).collect(Collectors.joining(" ")));
        if (profileProperties != null) {
            for (final String property : profileProperties) {
                final int eq = property.indexOf('=');
                properties.setProperty("property." + (eq < 0 ? property : property.substring(0, eq)),
                    eq < 0 ? "" : property.substring(eq + 1));
            }
        }
        final File directory = directory(location, profile);
        Files.createDirectories(directory.toPath());
        try (Writer writer = Files.newBufferedWriter(new File(directory, timestamp + ".properties").toPath(),
            StandardCharsets.UTF_8)) {
            properties.store(writer, "profile " + profile);
        }
        return timestamp;
    }

    /**
     * The p2 engine keeps profiles as timestamped .profile or .profile.gz XML files under
     * p2/org.eclipse.equinox.p2.engine/profileRegistry/<profile>.profile, and this stub uses its
     * own properties layout instead, so the profiles of a real p2 installation are not read.
     */
    private static File directory(final File location, final String profile)
    {
        return new File(location, "p2/profiles/" + profile);
    }
}
