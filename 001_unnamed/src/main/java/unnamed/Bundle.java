/*
 * Exports jars in "bundle" mode through the inherited export logic. It then writes
 * pom-fragment.xml, which holds one Maven artifactItem block per exported library and targets the
 * configured destination folder. Entries whose name contains "-parent" are left out. A failed
 * write ends the process with status 1.
 */
package unnamed;

import com.beust.jcommander.Parameters;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.configuration.utils.PropertiesXML;

/**
 * Выкачка jar-ов с тегом bundle и создание фрагмента pom.xml с их описанием.
 */
@Parameters(commandDescription = "Выкачивать jar-ы, версий модулей с тегом bundle, по файлу из параметра -version.", hidden = true)
public class Bundle extends Export {
	/** Режим работы   */
	private static final String MODE = "bundle";
	/** Шаблон для фрагмента POM-файла.   */
	private static final String TEMPLATE = "<artifactItem>\r\n" + "    <groupId>${groupId}</groupId>\r\n" + "    <artifactId>${artifactId}</artifactId>\r\n" + "    <version>${version}</version>\r\n" + "    <type>jar</type>\r\n"
			+ "    <overWrite>true</overWrite>\r\n" + "    <destFileName>${destFileName}</destFileName>\r\n" + "    <outputDirectory>${outputDirectory}</outputDirectory>\r\n" + "</artifactItem>\r\n";

	private static Logger logger = Logger.getLogger(Bundle.class);

	/**
	 * Sets the inherited target folder, so both the export output and pom-fragment.xml go under
	 * "bundle".
	 */
	public Bundle() {
		TARGET_FOLDER = MODE;
	}

	@Override
	public void start() {
		export(MODE);
		// Runs after export(MODE) and reads the inherited list and exportParams.
		createArtifactItems();
	}

	/**
	 * Создание фрагмента POM файла с описанием артифактов bundle
	 */
	private void createArtifactItems() {
		StringBuilder fragment = new StringBuilder("<artifactItems xmlns=\"http://maven.apache.org/POM/4.0.0\">\r\n");

		for (PropertiesXML.Property library : list) {
			String libraryName = library.getArtifactId().concat("-").concat(library.getVersion());
			// The check is done on artifactId-version, so "core-parent" version "1.0" is skipped,
			// as would be any artifact whose version contains "-parent".
			if (libraryName.contains("-parent")) {
				continue;
			}
			// For example, artifact "core" with version "1.2" gives destFileName core-1.2.jar,
			// with outputDirectory taken from exportParams.destFolder.
			fragment.append(TEMPLATE.replace("${groupId}", library.getGroupId()).replace("${artifactId}", library.getArtifactId()).replace("${version}", library.getVersion()).replace("${destFileName}", libraryName.concat(".jar"))
					.replace("${outputDirectory}", exportParams.destFolder));
		}
		fragment.append("</artifactItems>\r\n");

		File file = new File(TARGET_FOLDER.concat("/pom-fragment.xml"));
		logger.info(Messages.getString("Bundle.WritingPomFragment") + file.getAbsolutePath());
		try (Writer writer = new FileWriter(file)) {
			writer.write(fragment.toString());
		} catch (Exception e) {
			logger.error(Messages.getString("Bundle.CanNotSaveFile") + e.getMessage(), e);
			System.exit(1);
		}
	}

}
