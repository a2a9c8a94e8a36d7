package ru.fentetec.platform.configuration.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.fentetec.platform.buildmanager.utils.Script;

/**
 * Список версий модулей (PROD.xml и подобные): Java XML properties. A key "groupId:artifactId" or
 * "groupId:artifactId:tag1,tag2" is an artifact; a key without ":" is a plain value with an empty
 * groupId. The value is the version.
 */
public class PropertiesXML {
	/** Set by -war -exclude_libs. */
	public static boolean EXCLUDE_LIBS;

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	public static class Property {
		private final String groupId;
		private final String artifactId;
		private final String version;
		private final List<String> tags;

		Property(String key, String version) {
			String[] parts = key.split(":", 3);
			this.groupId = parts.length > 1 ? parts[0] : "";
			this.artifactId = parts.length > 1 ? parts[1] : parts[0];
			this.tags = parts.length > 2 ? Arrays.asList(parts[2].split(",")) : new ArrayList<String>();
			this.version = version;
		}

		public String getGroupId() {
			return groupId;
		}

		public String getArtifactId() {
			return artifactId;
		}

		public String getVersion() {
			return version;
		}

		public boolean hasTag(String tag) {
			return tags.contains(tag);
		}
	}

	public PropertiesXML() {
	}

	public List<Property> init(String propsXml, String target, String schema, String pom) {
		return init(propsXml, target, schema, pom, false);
	}

	/**
	 * Reads the list (a local file first, else the classpath) and returns its entries sorted by
	 * key. The target, when given, is written from the classpath template of its name: always when
	 * overwrite is set, else only when it is absent.
	 */
	public List<Property> init(String propsXml, String target, String schema, String pom, boolean overwrite) {
		Properties props = new Properties();
		try (InputStream in = open(propsXml)) {
			if (in == null) {
				throw new RuntimeException("Не найден список версий " + propsXml);
			}
			props.loadFromXML(in);
		} catch (IOException e) {
			throw new RuntimeException("Не удалось прочитать список версий " + propsXml, e);
		}
		List<Property> list = new ArrayList<Property>();
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			list.add(new Property(key, props.getProperty(key).trim()));
		}
		if (target != null && (overwrite || !new File(target).exists())) {
			Map<String, String> values = new HashMap<String, String>();
			for (Property p : list) {
				values.put(p.getArtifactId(), p.getVersion());
			}
			Script script = new Script();
			script.initSchema(schema, null);
			values.putAll(script.getConnectionValues());
			values.put("schema", schema);
			values.put("pom", pom);
			writeTemplate(new File(target).getName(), target, values);
		}
		return list;
	}

	/**
	 * The local file when there is one, else the classpath resource (null when neither exists).
	 */
	public static InputStream open(String path) throws IOException {
		File file = new File(path);
		if (file.isFile()) {
			return Files.newInputStream(file.toPath());
		}
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
	}

	/**
	 * Writes the classpath template to the target with its placeholders filled.
	 */
	public static void writeTemplate(String template, String target, Map<String, String> values) {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(template)) {
			if (in == null) {
				throw new IllegalArgumentException("Нет шаблона " + template);
			}
			writeFilled(new String(in.readAllBytes(), StandardCharsets.UTF_8), target, values);
		} catch (IOException e) {
			throw new RuntimeException(target, e);
		}
	}

	/**
	 * Writes the text with each ${name} of a known name replaced (XML-escaped when the target is
	 * an .xml file); unknown ${...} stay as they are. Parent folders are created.
	 */
	public static void writeFilled(String text, String target, Map<String, String> values) throws IOException {
		boolean xml = target.endsWith(".xml");
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = values.get(m.group(1));
			if (value == null) {
				value = m.group();
			} else if (xml) {
				value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		File file = new File(target).getAbsoluteFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
