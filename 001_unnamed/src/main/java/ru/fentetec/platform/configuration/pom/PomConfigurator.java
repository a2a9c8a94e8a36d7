/*
 * Builds pom.xml text from the shared HEAD, optional business dependencies, a build section and
 * profiles. It fills the ${...} placeholders from a map made by values() and writes the result
 * over any existing file through PropertiesXML.writeFilled. The run, test and war poms differ in
 * artifactId, packaging and the pieces joined in. Every war variant goes through writeWar, which
 * also names the final war, adds manifest entries from the settings and driver dependencies from
 * the version list, and then hands the written file to Utils.changeRepoPom. Every method is
 * static, and there is no public constructor.
 */
package ru.fentetec.platform.configuration.pom;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

/**
 * Writes whole pom.xml files (replacing them) with the versions of the version list.
 */
public class PomConfigurator {
	/**
	 * The ${artifactId}, ${business-application} and ${packaging} placeholders take their values
	 * from the map that values() builds. Java release 17 and UTF-8 source encoding are fixed here
	 * for every pom.
	 */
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
	/**
	 * Both artifactIds carry the schema, so schema "abc" depends on business-model-abc and
	 * business-application-abc.
	 */
	private static final String BUSINESS_DEPENDENCIES = "  <dependencies>\n"
			+ "    <dependency><groupId>ibso</groupId><artifactId>business-model-${schema}</artifactId><version>${business-model}</version></dependency>\n"
			+ "    <dependency><groupId>ibso</groupId><artifactId>business-application-${schema}</artifactId><version>${business-application}</version></dependency>\n"
			+ "  </dependencies>\n";
	/**
	 * Script.testBuildTagReplacer finds this plugin by the text of its first artifactId and fills
	 * the empty tests.sql element. If either one is renamed, the SQL is no longer written into the
	 * pom.
	 */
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

	/**
	 * The OSGi war: no dependencies (war_download_jar.xml puts the jars into WEB-INF/lib), with
	 * the bundle manifest entries in profile osgi.
	 */
	public static void createOSGIPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		// dependencies is false and settings is null, so this war has no business jars and no
		// manifest entries in its main war plugin. The osgi profile is appended after the war and
		// war_no_driver profiles.
		String osgi = "    <profile>\n      <id>osgi</id>\n      <build>\n        <plugins>\n          <plugin>\n"
				+ "            <groupId>org.apache.maven.plugins</groupId><artifactId>maven-war-plugin</artifactId><version>3.4.0</version>\n"
				+ "            <configuration><archive><manifestEntries>\n"
				+ "              <Bundle-ManifestVersion>2</Bundle-ManifestVersion>\n"
				+ "              <Bundle-SymbolicName>${project.artifactId}</Bundle-SymbolicName>\n"
				+ "              <Bundle-Version>${business-application}</Bundle-Version>\n"
				+ "              <Web-ContextPath>/platform2mca</Web-ContextPath>\n"
				+ "            </manifestEntries></archive></configuration>\n"
				+ "          </plugin>\n        </plugins>\n      </build>\n    </profile>\n";
		writeWar(list, path, schema, "platform2mca-", false, null, "", osgi, false);
	}

	public static void createProxyJobWarPomXml(List<PropertiesXML.Property> list, String path, String schema) {
		// The proxy-job- prefix changes only finalName; artifactId stays platform2mca-SCHEMA.
		// Without settings, the war plugin gets no manifest entries.
		writeWar(list, path, schema, "proxy-job-", false, null, "", "", true);
	}

	/**
	 * The war with the schema's metamodel copied into WEB-INF/metamodel.gz.
	 */
	public static void createWarWithMetamodelPomXml(List<PropertiesXML.Property> list, String path, String schema, boolean debug, Map<String, String> settings) {
		// This plugin is joined after the war plugin inside plugins. It runs at prepare-package,
		// which comes before Maven's package phase, so metamodel.gz is already in the exploded war
		// directory when packaging starts.
		String copy = "      <plugin>\n"
				+ "        <groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>\n"
				+ "        <executions><execution><id>metamodel</id><phase>prepare-package</phase><goals><goal>copy</goal></goals>\n"
				+ "          <configuration><artifactItems><artifactItem><groupId>ibso</groupId><artifactId>metamodel-${schema}</artifactId>"
				+ "<version>${business-application}</version><type>gz</type>\n"
				+ "            <outputDirectory>${project.build.directory}/${project.build.finalName}/WEB-INF</outputDirectory>"
				+ "<destFileName>metamodel.gz</destFileName></artifactItem></artifactItems></configuration>\n"
				+ "        </execution></executions>\n      </plugin>\n";
		writeWar(list, path, schema, "platform2mca-", debug, settings, copy, "", true);
	}

	/**
	 * The war of the schema (or, for schema proxy, of the platform alone), with the drivers of the
	 * version list in profile war and none in war_no_driver.
	 */
	public static void createWarPomXml(List<PropertiesXML.Property> list, String path, String schema, boolean debug, Map<String, String> settings) {
		writeWar(list, path, schema, "platform2mca-", debug, settings, "", "", true);
	}

	private static void writeWar(List<PropertiesXML.Property> list, String path, String schema, String prefix, boolean debug, Map<String, String> settings,
			String plugins, String profiles, boolean dependencies) {
		// The artifactId ignores prefix; prefix only reaches finalName.
		Map<String, String> values = values(list, schema, "platform2mca-" + schema, "war");
		String appVersion = Utils.getVersionProp(list, Utils.BUSINESS_APP);
		// Example: with business-application "1.4-snapshot", schema "abc" and prefix
		// "platform2mca-", upper-casing gives "1.4-SNAPSHOT" and the replace drops the suffix, so
		// finalName is "platform2mca-1.4-abc". Schema proxy instead uses the value
		// Utils.getVersionProp gives for Utils.PLATFORM2MCAVERSION, as it is.
		values.put("finalName", prefix + ("proxy".equals(schema) ? Utils.getVersionProp(list, Utils.PLATFORM2MCAVERSION)
				: appVersion.toUpperCase().replace("-SNAPSHOT", "") + "-" + schema));
		StringBuilder entries = new StringBuilder();
		// Null settings, as passed by the OSGi and proxy-job methods, leave manifestEntries empty,
		// with no Debug entry either. Otherwise Debug comes first and the settings follow in key
		// order.
		if (settings != null) {
			entries.append("<Debug>").append(debug).append("</Debug>");
			for (Map.Entry<String, String> e : new TreeMap<String, String>(settings).entrySet()) {
				// & is replaced before < so that the & in &lt; is not escaped again. Keys go in as
				// they are, and a null value gives an empty element. For example, {a=null,
				// b="x<y"} gives <a></a><b>x&lt;y</b>.
				entries.append("<").append(e.getKey()).append(">").append(e.getValue() == null ? "" : e.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(e.getKey()).append(">");
			}
		}
		StringBuilder drivers = new StringBuilder();
		// Each version-list entry tagged driver becomes a dependency of profile war only;
		// war_no_driver declares none.
		for (PropertiesXML.Property p : list) {
			if (p.hasTag("driver")) {
				drivers.append("        <dependency><groupId>").append(p.getGroupId()).append("</groupId><artifactId>").append(p.getArtifactId())
						.append("</artifactId><version>").append(p.getVersion()).append("</version></dependency>\n");
			}
		}
		// Schema proxy never gets BUSINESS_DEPENDENCIES, whatever dependencies says.
		// failOnMissingWebXml false lets the war build without a web.xml.
		String text = HEAD + (dependencies && !"proxy".equals(schema) ? BUSINESS_DEPENDENCIES : "")
				+ "  <build>\n    <finalName>${finalName}</finalName>\n    <plugins>\n      <plugin>\n"
				+ "        <groupId>org.apache.maven.plugins</groupId><artifactId>maven-war-plugin</artifactId><version>3.4.0</version>\n"
				+ "        <configuration><failOnMissingWebXml>false</failOnMissingWebXml><archive><manifestEntries>" + entries
				+ "</manifestEntries></archive></configuration>\n      </plugin>\n" + plugins + "    </plugins>\n  </build>\n"
				+ "  <profiles>\n    <profile>\n      <id>war</id>\n      <dependencies>\n" + drivers + "      </dependencies>\n    </profile>\n"
				+ "    <profile>\n      <id>war_no_driver</id>\n    </profile>\n" + profiles + "  </profiles>\n</project>\n";
		write(text, path, values);
		// This step works on the file just written, so it must stay after write.
		Utils.changeRepoPom(path, "GlobalSettings.xml", Utils.getVersionProp(list, Utils.PLATFORM2MCA));
	}

	/**
	 * The map holds five keys: schema, artifactId, packaging and the two business versions, which
	 * Utils.getVersionProp reads from the version list.
	 */
	private static Map<String, String> values(List<PropertiesXML.Property> list, String schema, String artifactId, String packaging) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("schema", schema);
		values.put("artifactId", artifactId);
		values.put("packaging", packaging);
		values.put(Utils.BUSINESS_MODEL, Utils.getVersionProp(list, Utils.BUSINESS_MODEL));
		values.put(Utils.BUSINESS_APP, Utils.getVersionProp(list, Utils.BUSINESS_APP));
		return values;
	}

	/**
	 * An IOException becomes a RuntimeException whose message is the path.
	 */
	private static void write(String text, String path, Map<String, String> values) {
		try {
			PropertiesXML.writeFilled(text, path, values);
		} catch (IOException e) {
			throw new RuntimeException(path, e);
		}
	}
}
