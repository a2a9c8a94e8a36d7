// Stand-in for the vendor's jar-repack.jar tool of the build manager (001).
package vendortools.jarrepack;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * java -jar jar-repack.jar &lt;jar&gt;: rewrites the jar in place, META-INF/MANIFEST.MF first, then
 * the other entries sorted by name, contents unchanged.
 */
public class JarRepack {

	public static void main(String[] args) {
		try {
			Path jar = Paths.get(args[0]);
			Path tmp = Files.createTempFile(jar.toAbsolutePath().getParent(), "repack", ".jar");
			try (ZipFile in = new ZipFile(jar.toFile()); OutputStream os = Files.newOutputStream(tmp); ZipOutputStream out = new ZipOutputStream(os)) {
				List<String> names = new ArrayList<>();
				in.stream().forEach(e -> names.add(e.getName()));
				Collections.sort(names);
				if (names.remove("META-INF/MANIFEST.MF")) {
					names.add(0, "META-INF/MANIFEST.MF");
				}
				for (String name : names) {
					out.putNextEntry(new ZipEntry(name));
					try (InputStream is = in.getInputStream(in.getEntry(name))) {
						is.transferTo(out);
					}
					out.closeEntry();
				}
			}
			Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING);
			System.out.println("repacked " + jar);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
