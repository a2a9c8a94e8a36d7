// Stand-in for the p2 bridge: one state of a p2 profile.
package org.sonatype.p2.bridge;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.common.collect.ImmutableList;

public class ProfileTimestamp
{
    private final long timestamp;

    private final String tag;

    private final List<IUIdentity> roots;

    public ProfileTimestamp(final long timestamp, final String tag, final Collection<IUIdentity> roots)
    {
        this.timestamp = timestamp;
        this.tag = tag;
        this.roots = roots == null ? Collections.emptyList() : ImmutableList.copyOf(roots);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getTag()
    {
        return tag;
    }

    public List<IUIdentity> getRoots()
    {
        return roots;
    }
}
