// Stand-in for the p2 bridge: an installable unit's id and version.
package org.sonatype.p2.bridge;

import java.util.Objects;

public class IUIdentity
{
    private final String id;

    private final String version;

    public IUIdentity(final String id, final String version)
    {
        this.id = id;
        this.version = version;
    }

    /**
     * Parses "id/version".
     */
    public static IUIdentity parse(final String idSlashVersion)
    {
        final int slash = idSlashVersion.indexOf('/');
        if (slash <= 0 || slash == idSlashVersion.length() - 1) {
            throw new IllegalArgumentException("Not an id/version: " + idSlashVersion);
        }
        return new IUIdentity(idSlashVersion.substring(0, slash), idSlashVersion.substring(slash + 1));
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    public String identity()
    {
        return id + "/" + version;
    }

    @Override
    public String toString()
    {
        return identity();
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof IUIdentity && id.equals(((IUIdentity) o).id) && version.equals(((IUIdentity) o).version);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, version);
    }
}
