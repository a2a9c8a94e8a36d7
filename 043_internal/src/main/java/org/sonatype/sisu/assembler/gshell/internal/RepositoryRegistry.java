/*
 * Contract for the set of p2 repository locations that commands read and modify, as strings or
 * URIs.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.net.URI;
import java.util.Collection;

public interface RepositoryRegistry
{

    void add(String repository);

    Collection<String> get();

    URI[] getAsURI();

    void remove(String repository);

    void removeAll();

    boolean isEmpty();

}
