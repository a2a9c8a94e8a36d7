/*
 * Binds RepositoryRegistry to DefaultRepositoryRegistry as a singleton, and binds four qualified
 * lists. Each list is bound with toInstance, so every command that injects a given key shares one
 * list: the list commands fill it, and commands that read a numbered selection take the unit or
 * state from it.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.p2.bridge.IUIdentity;
import org.sonatype.p2.bridge.ProfileTimestamp;

/**
 * Binds the repository registry and the lists that the list commands fill and the numbered selections read. The
 * shell binds the FileSystemAccess.
 */
public class P2CommandsModule
    extends AbstractModule
{

    @Override
    protected void configure()
    {
        bind(RepositoryRegistry.class).to(DefaultRepositoryRegistry.class).in(Singleton.class);
        bind(new TypeLiteral<List<String>>() {}).annotatedWith(RepositoryListCommand.Latest.class)
            .toInstance(new ArrayList<String>());
        bind(new TypeLiteral<List<IUIdentity>>() {}).annotatedWith(ListInstalledCommand.Latest.class)
            .toInstance(new ArrayList<IUIdentity>());
        // The two List<IUIdentity> bindings differ only by their qualifier annotation; without the
        // qualifiers, Guice would reject the second as a duplicate binding.
        bind(new TypeLiteral<List<IUIdentity>>() {}).annotatedWith(ListInstallableCommand.Latest.class)
            .toInstance(new ArrayList<IUIdentity>());
        bind(new TypeLiteral<List<ProfileTimestamp>>() {}).annotatedWith(ListHistoryCommand.Latest.class)
            .toInstance(new ArrayList<ProfileTimestamp>());
    }

}
