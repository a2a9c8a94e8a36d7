// Stand-in for a Maven repository server of the build manager (001): a repository folder on disk.
package vendortools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Puts files into a Maven repository layout.
 */
public class FileRepository {

	private FileRepository() {
	}

	/**
	 * Copies the file to repoRoot/gPath/a/v/a-v.ext and writes a minimal a-v.pom when absent.
	 */
	public static Path put(Path repoRoot, String g, String a, String v, String ext, Path file) throws Exception {
		Path dir = repoRoot.resolve(g.replace('.', '/')).resolve(a).resolve(v);
		Files.createDirectories(dir);
		Path target = dir.resolve(a + "-" + v + "." + ext);
		Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
		Path pom = dir.resolve(a + "-" + v + ".pom");
		if (!Files.exists(pom)) {
			Files.write(pom, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n"
					+ "  <modelVersion>4.0.0</modelVersion>\n  <groupId>" + g + "</groupId>\n  <artifactId>" + a + "</artifactId>\n"
					+ "  <version>" + v + "</version>\n  <packaging>" + ext + "</packaging>\n</project>\n").getBytes(StandardCharsets.UTF_8));
		}
		return target;
	}
}
