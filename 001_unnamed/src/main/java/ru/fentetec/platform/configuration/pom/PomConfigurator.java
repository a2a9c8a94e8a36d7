package ru.fentetec.platform.configuration.pom;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

/**
 * Writes whole pom.xml files (replacing them) with the versions of the version list.
 */
public class PomConfigurator {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<project xmlns=\"http://maven.apache.org/POM/4.0.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "         xsi:schemaLocation=\"http://maven.apache.org/POM/4.0.0 https://maven.apache.org/xsd/maven-4.0.0.xsd\">\n"
			+ "  <modelVersion>4.0.0</modelVersion>\n"
			+ "  <groupId>ibso</groupId>\n"
			+ "  <artifactId>${artifactId}</artifactId>\n"
			+ "  <version>${business-application}</version>\n"
			+ "  <packaging>${packaging}</packaging>\n"
			+ "  <properties>\n"
			+ "    <maven.compiler.release>17</maven.compiler.release>\n"
			+ "    <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>\n"
			+ "  </properties>\n";
	private static final String BUSINESS_DEPENDENCIES = "  <dependencies>\n"
			+ "    <dependency><groupId>ibso</groupId><artifactId>business-model-${schema}</artifactId><version>${business-model}</version></dependency>\n"
			+ "    <dependency><groupId>ibso</groupId><artifactId>business-application-${schema}</artifactId><version>${business-application}</version></dependency>\n"
			+ "  </dependencies>\n";
	private static final String SUREFIRE = "  <build>\n"
			+ "    <plugins>\n"
			+ "      <plugin>\n"
			+ "        <groupId>org.apache.maven.plugins</groupId>\n"
			+ "        <artifactId>maven-surefire-plugin</artifactId>\n"
			+ "        <version>3.5.6</version>\n"
			+ "        <configuration>\n"
			+ "          <systemPropertyVariables>\n"
			+ "            <junit.settings>junit-settings.xml</junit.settings>\n"
			+ "            <tests.sql></tests.sql>\n"
			+ "          </systemPropertyVariables>\n"
			+ "        </configuration>\n"
			+ "      </plugin>\n"
			+ "    </plugins>\n"
			+ "  </build>\n";

	private PomConfigurator() {
	}

	/**
	 * Settings/pom.xml: ibso:platform2mca-run-SCHEMA, packaging pom, with the two business jars.
	 */
	public static void create2MCAPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		write(HEAD + BUSINESS_DEPENDENCIES + "</project>\n", path, values(list, schema, "platform2mca-run-" + schema, "pom"));
	}

	/**
	 * The test pom: ibso:platform2mca-tests-SCHEMA with the two business jars and the surefire
	 * properties junit.settings and tests.sql (empty, set later by Script.testBuildTagReplacer).
	 */
	public static void createTestPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		write(HEAD + BUSINESS_DEPENDENCIES + SUREFIRE + "</project>\n", path, values(list, schema, "platform2mca-tests-" + schema, "jar"));
	}

	public static void createOSGIPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		throw new UnsupportedOperationException("createOSGIPomXml: not yet written");
	}

	public static void createProxyJobWarPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		throw new UnsupportedOperationException("createProxyJobWarPomXml: not yet written");
	}

	public static void createWarWithMetamodelPomXml(List<PropertiesXML.Property> list, String path, String schema, boolean debug, Map<String, String> settings) {
		throw new UnsupportedOperationException("createWarWithMetamodelPomXml: not yet written");
	}

	public static void createWarPomXml(List<PropertiesXML.Property> list, String path, String schema, boolean debug, Map<String, String> settings) {
		throw new UnsupportedOperationException("createWarPomXml: not yet written");
	}

	private static Map<String, String> values(List<PropertiesXML.Property> list, String schema, String artifactId, String packaging) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("schema", schema);
		values.put("artifactId", artifactId);
		values.put("packaging", packaging);
		values.put(Utils.BUSINESS_MODEL, Utils.getVersionProp(list, Utils.BUSINESS_MODEL));
		values.put(Utils.BUSINESS_APP, Utils.getVersionProp(list, Utils.BUSINESS_APP));
		return values;
	}

	private static void write(String text, String path, Map<String, String> values) {
		try {
			PropertiesXML.writeFilled(text, path, values);
		} catch (IOException e) {
			throw new RuntimeException(path, e);
		}
	}
}
