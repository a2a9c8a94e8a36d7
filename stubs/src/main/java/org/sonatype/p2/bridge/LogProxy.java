// Stand-in for the p2 bridge: where the director writes its progress.
package org.sonatype.p2.bridge;

public interface LogProxy
{
    void info(String message);
}
