package ru.fentetec.platform.buildmanager.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.fentetec.platform.configuration.Configuration;
import ru.fentetec.platform.configuration.junit.JUnitConfigurator;
import ru.fentetec.platform.configuration.utils.PropertiesXML;
import ru.fentetec.platform.configuration.utils.Utils;

/**
 * Заполнение шаблонов модуля (config, pom, MANIFEST.MF) версиями из build.properties и параметрами
 * схемы из GlobalSettings.xml.
 */
public class Script {
	private static final String GLOBAL_SETTINGS = "GlobalSettings.xml";
	private static final String BUILD_PROPS = "build.properties";
	private static final String DEFAULT_POM = "platform-parent-pom";

	private String schema;
	private String moduleDir = "./";
	private String pomTemplate;
	private String configName;
	private String pom;
	private Map<String, String> settings = new HashMap<String, String>();
	private Map<String, String> connection = new LinkedHashMap<String, String>();
	private boolean schemaFound;

	public Script() {
	}

	/**
	 * a = {schema, moduleDir, pomTemplate, configName[, pom]}; without pom, the one in
	 * build.properties is used.
	 */
	public void init(String[] a) {
		moduleDir = a[1];
		pomTemplate = a[2];
		pom = a.length > 4 ? a[4] : null;
		initSchema(a[0], a[3]);
	}

	/**
	 * Reads the connection of the schema from ./GlobalSettings.xml. A schema it does not name
	 * gives empty values and a warning.
	 */
	public void initSchema(String schema, String configName) {
		this.schema = schema;
		this.configName = configName;
		connection = new LinkedHashMap<String, String>();
		schemaFound = false;
		String[][] names = { { "host", "server" }, { "port", "port" }, { "sid", "database" }, { "user", "user" }, { "psw", "psw" }, { "url", "url" } };
		Element element = null;
		Document doc = new File(GLOBAL_SETTINGS).isFile() ? Utils.getParseDoc(GLOBAL_SETTINGS, false) : null;
		if (doc != null && schema != null) {
			NodeList list = doc.getElementsByTagName("schema");
			for (int i = 0; i < list.getLength() && element == null; i++) {
				if (schema.equals(((Element) list.item(i)).getAttribute("name"))) {
					element = (Element) list.item(i);
				}
			}
		}
		schemaFound = element != null;
		for (String[] name : names) {
			NodeList nodes = element == null ? null : element.getElementsByTagName(name[1]);
			connection.put(name[0], nodes == null || nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim());
		}
		if (!schemaFound && schema != null) {
			System.out.println("Схема " + schema + " не описана в " + new File(GLOBAL_SETTINGS).getAbsolutePath());
		}
	}

	/**
	 * The connection values of the schema, always present ("" when unknown).
	 */
	public Map<String, String> getConnectionValues() {
		return new HashMap<String, String>(connection);
	}

	/**
	 * host, port, sid, user, psw and url of the schema; empty when GlobalSettings.xml does not
	 * name it.
	 */
	public Map<String, String> getSchemaParameters() {
		return schemaFound ? new HashMap<String, String>(connection) : new HashMap<String, String>();
	}

	public void setSettings(Map<String, String> settings) {
		this.settings = settings;
	}

	/**
	 * Writes ./configName from the classpath template of that name.
	 */
	public void configReplacer() {
		PropertiesXML.writeTemplate(configName, configName, getValues());
	}

	/**
	 * Writes moduleDir/pom.xml from the pom template (a local file first, else the classpath).
	 */
	public void pomVersionReplacer() {
		try (InputStream in = PropertiesXML.open(pomTemplate)) {
			if (in == null) {
				throw new IllegalArgumentException("Нет шаблона " + pomTemplate);
			}
			PropertiesXML.writeFilled(new String(in.readAllBytes(), StandardCharsets.UTF_8), new File(moduleDir, "pom.xml").getPath(), getValues());
		} catch (IOException e) {
			throw new RuntimeException(pomTemplate, e);
		}
	}

	/**
	 * The number is not used: the optimize flows fill the pom as pomVersionReplacer() does.
	 */
	public void pomVersionReplacer(int mode) {
		pomVersionReplacer();
	}

	/**
	 * Writes moduleDir/src/main/resources/META-INF/MANIFEST.MF from the classpath template.
	 */
	public void manifestVersionReplacer() {
		PropertiesXML.writeTemplate("MANIFEST.MF", new File(moduleDir, "src/main/resources/META-INF/MANIFEST.MF").getPath(), getValues());
	}

	/**
	 * Puts the SQL into the tests.sql property of the surefire plugin in moduleDir/pom.xml and
	 * into the sql element of configName (junit-settings.xml).
	 */
	public void testBuildTagReplacer(String sql) {
		String pomPath = new File(moduleDir, "pom.xml").getPath();
		Document doc = Utils.getParseDoc(pomPath, false);
		if (doc == null) {
			throw new RuntimeException("Не удалось прочитать " + pomPath);
		}
		NodeList plugins = doc.getElementsByTagName("plugin");
		for (int i = 0; i < plugins.getLength(); i++) {
			Element plugin = (Element) plugins.item(i);
			NodeList ids = plugin.getElementsByTagName("artifactId");
			if (ids.getLength() > 0 && "maven-surefire-plugin".equals(ids.item(0).getTextContent().trim())) {
				NodeList tags = plugin.getElementsByTagName("tests.sql");
				if (tags.getLength() > 0) {
					tags.item(0).setTextContent(sql);
				}
			}
		}
		try {
			Utils.writeToFile(doc, pomPath, null);
			new JUnitConfigurator().createDefaultXml(configName, Configuration.listParams(GLOBAL_SETTINGS, schema));
			Document junit = Utils.getParseDoc(configName, false);
			Element root = junit.getDocumentElement();
			NodeList old = root.getElementsByTagName("sql");
			Element sqlElement = old.getLength() > 0 ? (Element) old.item(0) : (Element) root.appendChild(junit.createElement("sql"));
			sqlElement.setTextContent(sql);
			Utils.writeToFile(junit, configName, null);
		} catch (Exception e) {
			throw new RuntimeException(configName, e);
		}
	}

	/**
	 * The known placeholder values: build.properties, schema, pom, the connection and the
	 * settings.
	 */
	public Map<String, String> getValues() {
		Map<String, String> values = new HashMap<String, String>();
		File props = new File(BUILD_PROPS);
		if (props.isFile()) {
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(props.toPath(), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				throw new RuntimeException(BUILD_PROPS, e);
			}
			for (String key : p.stringPropertyNames()) {
				values.put(key, p.getProperty(key));
			}
		}
		values.put("schema", schema);
		if (pom != null) {
			values.put("pom", pom);
		}
		values.putAll(connection);
		values.putAll(settings);
		return values;
	}

	/**
	 * Appends ".xml" when missing and copies the list from the classpath when there is no local
	 * one. An empty pom becomes the list's pom entry, else platform-parent-pom.
	 */
	public static String[] extractPropsXml(String propsXml, String pom) {
		if (!propsXml.endsWith(".xml")) {
			propsXml += ".xml";
		}
		File local = new File(propsXml);
		if (!local.exists()) {
			InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(propsXml);
			if (in == null) {
				throw new RuntimeException("Не найден список версий " + propsXml);
			}
			Utils.extractResources(propsXml, in);
		}
		if (pom == null || pom.isEmpty()) {
			List<PropertiesXML.Property> list = new PropertiesXML().init(propsXml, null, null, null);
			pom = Utils.getVersionProp(list, "pom");
			if (pom.isEmpty()) {
				pom = DEFAULT_POM;
			}
		}
		return new String[] { propsXml, pom };
	}

	/**
	 * {text of parent/sqlTag, text of parent/exceptTag} of the config, null where missing.
	 */
	public static String[] getValueSqlNodeConfig(String configFile, String parentTag, String sqlTag, String exceptTag) {
		String[] result = new String[2];
		Document doc = Utils.getParseDoc(configFile, false);
		if (doc == null) {
			return result;
		}
		NodeList parents = doc.getElementsByTagName(parentTag);
		if (parents.getLength() == 0) {
			return result;
		}
		Element parent = (Element) parents.item(0);
		NodeList sql = parent.getElementsByTagName(sqlTag);
		NodeList except = parent.getElementsByTagName(exceptTag);
		result[0] = sql.getLength() == 0 ? null : sql.item(0).getTextContent().trim();
		result[1] = except.getLength() == 0 ? null : except.item(0).getTextContent().trim();
		return result;
	}

	/**
	 * The module root of the config (compilator/java-path), "." when missing.
	 */
	public static String getJavaPath(String configFile) {
		Document doc = Utils.getParseDoc(configFile, false);
		NodeList list = doc == null ? null : doc.getElementsByTagName("java-path");
		if (list == null || list.getLength() == 0 || list.item(0).getTextContent().trim().isEmpty()) {
			return ".";
		}
		return list.item(0).getTextContent().trim();
	}
}
