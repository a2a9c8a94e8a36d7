// Stand-in installer of the vendor tools of the build manager (001): launcher jars for the tool stand-ins.
package vendortools;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Writes a jar holding only a manifest whose Main-Class is the tool and whose Class-Path names the
 * stand-ins and H2 by absolute file: URLs.
 */
public class ToolJars {

	private ToolJars() {
	}

	public static Path write(Path jarFile, String mainClass) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, codeSource(ToolJars.class) + " " + codeSource(org.h2.Driver.class));
		Files.createDirectories(jarFile.toAbsolutePath().getParent());
		try (OutputStream out = Files.newOutputStream(jarFile); JarOutputStream jar = new JarOutputStream(out, manifest)) {
			jar.flush();
		}
		return jarFile;
	}

	private static String codeSource(Class<?> type) throws Exception {
		Path path = Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
		return path.toUri().toString();
	}
}
