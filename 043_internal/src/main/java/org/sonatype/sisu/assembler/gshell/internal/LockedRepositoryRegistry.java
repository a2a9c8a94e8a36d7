/*
 * Presents the delegate's repositories with the URL held in the updateSite system property
 * prepended. The add, remove and removeAll methods go straight to the delegate and so never touch
 * that entry. The constructor sets the property to a default when it is absent, and every read
 * checks it again, so clearing the property later makes the wrapper behave exactly like the
 * delegate.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton delegating implementation of {@link RepositoryRegistry}, adds locked "update site" as first repository.
 * 
 */
@Singleton
public class LockedRepositoryRegistry
    implements RepositoryRegistry
{

    private static final String UPDATE_SITE_VAR = "updateSite";

    private static final String UPDATE_SITE = "http://update.example/content/repositories/mvnsh";

    private final RepositoryRegistry delegate;

    @Inject
    public LockedRepositoryRegistry(final RepositoryRegistry delegate)
    {
        assert delegate != null;
        this.delegate = delegate;
        // An existing updateSite property, such as one given with -D at launch, is kept; only a
        // missing one gets the default.
        if (System.getProperty(UPDATE_SITE_VAR) == null) {
            System.setProperty(UPDATE_SITE_VAR, UPDATE_SITE);
        }
    }

    @Override
    public void add(String repository)
    {
        this.delegate.add(repository);
    }

    @Override
    public Collection<String> get()
    {
        if (System.getProperty(UPDATE_SITE_VAR) == null) {
            return this.delegate.get();
        }
        List<String> repos = new ArrayList<String>();
        repos.add(System.getProperty(UPDATE_SITE_VAR));
        repos.addAll(this.delegate.get());
        return Collections.unmodifiableList(repos);
    }

    @Override
    public URI[] getAsURI()
    {
        if (System.getProperty(UPDATE_SITE_VAR) == null) {
            return this.delegate.getAsURI();
        }
        final URI[] uris = this.delegate.getAsURI();
        // With no delegate repositories the result is a single-element array holding the update
        // site. Otherwise the array is one longer, with the update site at index 0 and the
        // delegate's URIs shifted to 1..n.
        if (uris.length == 0) {
            return new URI[] { URI.create(System.getProperty(UPDATE_SITE_VAR)) };
        }
        final URI[] repos = new URI[uris.length + 1];
        repos[0] = URI.create(System.getProperty(UPDATE_SITE_VAR));
        System.arraycopy(uris, 0, repos, 1, uris.length);
        return repos;
    }

    @Override
    public void remove(String repository)
    {
        this.delegate.remove(repository);
    }

    @Override
    public void removeAll()
    {
        this.delegate.removeAll();
    }

    @Override
    public boolean isEmpty()
    {
        // Reports non-empty whenever the property is set, even if the delegate holds nothing.
        if (System.getProperty(UPDATE_SITE_VAR) == null) {
            return this.delegate.isEmpty();
        }
        return false;
    }

}
