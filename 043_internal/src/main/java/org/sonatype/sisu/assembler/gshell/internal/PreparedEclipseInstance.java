/*
 * Defers creating and starting an embedded Eclipse/OSGi instance until the first EclipseInstance
 * call, then forwards calls to it. Initialization builds a packed location from the single zip
 * under shell-home p2-bridge/runtime and starts it with launch properties that export the bridge
 * packages. It then installs and starts every jar found below p2-bridge/bundles. Each public
 * method runs initialize before delegating.
 */
package org.sonatype.sisu.assembler.gshell.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.codehaus.plexus.util.DirectoryScanner;
import org.sonatype.eclipse.bridge.EclipseBridge;
import org.sonatype.eclipse.bridge.EclipseInstance;
import org.sonatype.eclipse.bridge.EclipseLocation;
import org.sonatype.eclipse.bridge.EclipseLocationFactory;
import org.sonatype.gshell.file.FileSystemAccess;
import org.sonatype.gshell.plexus.PlexusRuntime;

@Singleton
public class PreparedEclipseInstance
    implements EclipseInstance
{

    /**
     * Null until initialize succeeds; it is set inside the synchronized initialize and never
     * replaced afterwards.
     */
    private EclipseInstance wrapped;

    private final PlexusRuntime plexusRuntime;

    private final FileSystemAccess fileSystem;

    @Inject
    public PreparedEclipseInstance(final PlexusRuntime plexusRuntime, final FileSystemAccess fileSystem)
    {
        assert plexusRuntime != null;
        assert fileSystem != null;
        this.plexusRuntime = plexusRuntime;
        this.fileSystem = fileSystem;
    }

    public <T> T getService(Class<T> serviceType)
    {
        initialize();
        return this.wrapped.getService(serviceType);
    }

    public Long installBundle(String location)
    {
        initialize();
        return this.wrapped.installBundle(location);
    }

    public Long installBundle(String location, InputStream inputStream)
    {
        initialize();
        return this.wrapped.installBundle(location, inputStream);
    }

    /**
     * Even shutdown triggers initialize, so calling it on an unused instance starts the runtime
     * and bundles before shutting them down.
     */
    public EclipseInstance shutdown()
    {
        initialize();
        return this.wrapped.shutdown();
    }

    public EclipseInstance start(Map<String, String> launchProperties)
    {
        initialize();
        return this.wrapped.start(launchProperties);
    }

    public void startBundle(Long id)
    {
        initialize();
        this.wrapped.startBundle(id);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return at
     * the null check.
     */
    private synchronized void initialize()
    {
        if (this.wrapped != null) {
            return;
        }
        try {
            // Both components come from the Plexus container rather than from injection, and a
            // lookup failure is wrapped in a RuntimeException like every other error here.
            final EclipseBridge bridge = (EclipseBridge) this.plexusRuntime.lookup(EclipseBridge.class);
            final EclipseLocationFactory locationFactory =
                (EclipseLocationFactory) this.plexusRuntime.lookup(EclipseLocationFactory.class);

            final EclipseLocation location = locationFactory.createPackedEclipseLocation(getEclipseArchive(new File(
                this.fileSystem.getShellHomeDir(), "p2-bridge/runtime")));
            // The instance is assigned to wrapped only after start() and the bundle calls below
            // succeed.
            final EclipseInstance instance = bridge.createInstance(location);

            instance.start(getLaunchProperties());

            for (final File bundle : getBundles(new File(this.fileSystem.getShellHomeDir(), "p2-bridge/bundles"))) {
                // Each bundle is installed from its canonical file URI and then started by the
                // returned bundle id before the next jar is handled.
                instance.startBundle(instance.installBundle(bundle.getCanonicalFile().toURI().toASCIIString()));
            }
            this.wrapped = instance;

        }
        catch (final Exception e) {
            // If start or bundle installation fails, wrapped stays unset, so the next call runs
            // initialization again.
            throw new RuntimeException(e);
        }
    }

    private Map<String, String> getLaunchProperties()
    {
        final Map<String, String> launchProperties = new HashMap<String, String>();
        launchProperties.putAll(EclipseInstance.DEFAULT_LAUNCH_PROPERTIES);
        // Copies the defaults into a fresh map so the DEFAULT_LAUNCH_PROPERTIES constant itself is
        // not modified. It then adds extra system packages so bundles can import the two bridge
        // packages at version 1.0.0 from the host.
        launchProperties.put( //
            "org.osgi.framework.system.packages.extra", //
            "org.sonatype.p2.bridge;version=\"1.0.0\"," + //
                "org.sonatype.p2.bridge.model;version=\"1.0.0\"");
        return launchProperties;
    }

    private static File getEclipseArchive(final File runtimeDir)
        throws IOException
    {
        final DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(runtimeDir);
        ds.setIncludes(new String[] { "*.zip" });
        ds.scan();
        final String[] files = ds.getIncludedFiles();
        // Exactly one zip directly in runtimeDir is accepted: zero matches and two or more both
        // fail with a RuntimeException naming the directory. Subdirectories are not searched
        // because the pattern has no **.
        if (files == null || files.length == 0) {
            throw new RuntimeException(String.format("Could not find p2 runtime in %s", runtimeDir.getAbsolutePath()));
        }
        if (files.length > 1) {
            throw new RuntimeException(String.format("More then one p2 runtime found in %s",
                runtimeDir.getAbsolutePath()));
        }
        return new File(runtimeDir, files[0]).getCanonicalFile();
    }

    private static Collection<File> getBundles(final File bundlesDir)
        throws IOException
    {
        final DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(bundlesDir);
        // Unlike the runtime lookup, the ** pattern collects jars at any depth, and an empty
        // directory simply yields no bundles.
        ds.setIncludes(new String[] { "**/*.jar" });
        ds.scan();
        final Collection<File> files = new ArrayList<File>();
        for (final String name : ds.getIncludedFiles()) {
            files.add(new File(bundlesDir, name));
        }
        return files;
    }

}
