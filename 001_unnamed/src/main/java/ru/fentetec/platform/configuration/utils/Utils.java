package ru.fentetec.platform.configuration.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import ru.fentetec.platform.crpwd.crypt.password.CryptPassword;
import ru.fentetec.platform.crpwd.util.Base64;

/**
 * Общие операции BuildManager: XML-файлы, конфигурация схемы, репозитории в pom, архивы, сборка и
 * публикация.
 */
public class Utils {
	public static final String BUSINESS_MODEL = "business-model";
	public static final String BUSINESS_APP = "business-application";
	public static final String COMPILERRUNNER = "compilerrunner";
	public static final String PLATFORM2MCA = "platform2mca";
	public static final String PLATFORM2MCAVERSION = "platform2mca.version";

	/** Set by a failed outside run (maven, ant, a tool, a script); never reset. */
	public static boolean error;

	private Utils() {
	}

	/**
	 * Parses the file without namespaces and without loading external DTDs. Returns null when the
	 * file is missing or cannot be parsed.
	 */
	public static Document getParseDoc(String path, boolean validating) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(validating);
			if (!validating) {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			return builder.parse(file);
		} catch (Exception e) {
			System.out.println(path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes the document indented, with an XML declaration, in the encoding (UTF-8 when null).
	 */
	public static void writeToFile(Document doc, String path, String encoding) throws Exception {
		File file = new File(path);
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		removeBlankText(doc);
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
	}

	private static void removeBlankText(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				removeBlankText(child);
			}
		}
	}

	public static String[] parseConfig() {
		return parseConfig("config_orm.xml");
	}

	/**
	 * The connection of a config file: [0] type, [1] host, [2] port, [3] sid, [4] user, [5] psw as
	 * stored, [6] url. Missing elements give "".
	 */
	public static String[] parseConfig(String configFile) {
		String[] names = { "type", "host", "port", "sid", "user", "psw", "url" };
		String[] result = new String[names.length];
		Document doc = getParseDoc(configFile, false);
		if (doc == null) {
			System.out.println("Не удалось прочитать " + configFile);
		}
		for (int i = 0; i < names.length; i++) {
			result[i] = doc == null ? "" : childText(doc.getDocumentElement(), "connection", names[i]);
		}
		return result;
	}

	/**
	 * The text of the element reached through the named children, "" when one is missing.
	 */
	static String childText(Element parent, String... path) {
		Element current = parent;
		for (String name : path) {
			current = firstChild(current, name);
			if (current == null) {
				return "";
			}
		}
		return current.getTextContent().trim();
	}

	static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * A value "=" + Base64 made by the password screen is decrypted; any other value is returned
	 * as it is.
	 */
	public static String decrypt(String value) {
		if (value == null || !value.startsWith("=")) {
			return value;
		}
		try {
			return new CryptPassword().decrypt(Base64.decode(value.substring(1)));
		} catch (Exception e) {
			throw new RuntimeException("Не удалось расшифровать пароль", e);
		}
	}

	public static String getWarsFolder(Document globalSettings) {
		NodeList list = globalSettings.getElementsByTagName("wars-folder");
		if (list.getLength() == 0) {
			return null;
		}
		String folder = list.item(0).getTextContent().trim();
		return folder.endsWith("/") ? folder : folder + "/";
	}

	/**
	 * The version of the first entry with this artifactId, "" when there is none.
	 */
	public static String getVersionProp(List<PropertiesXML.Property> list, String key) {
		PropertiesXML.Property p = getArtifactIdProperty(list, key);
		return p == null ? "" : p.getVersion();
	}

	public static PropertiesXML.Property getArtifactIdProperty(List<PropertiesXML.Property> list, String artifactId) {
		for (PropertiesXML.Property p : list) {
			if (p.getArtifactId().equals(artifactId)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Replaces the repositories of the pom with those of GlobalSettings.xml that have no platform
	 * attribute or the given one, and sets the distribution repository from its deploy element.
	 */
	public static void changeRepoPom(String pomPath, String globalSettings, String platform2mcaValue) {
		Document pom = getParseDoc(pomPath, false);
		Document settings = getParseDoc(globalSettings, false);
		if (pom == null || settings == null) {
			System.out.println("Репозитории не заменены: нет " + (pom == null ? pomPath : globalSettings));
			return;
		}
		Element project = pom.getDocumentElement();
		Element repositories = firstChild(project, "repositories");
		if (repositories != null) {
			project.removeChild(repositories);
		}
		repositories = pom.createElement("repositories");
		project.appendChild(repositories);
		NodeList list = settings.getElementsByTagName("repository");
		for (int i = 0; i < list.getLength(); i++) {
			Element r = (Element) list.item(i);
			String platform = r.getAttribute("platform");
			if (!platform.isEmpty() && !platform.equalsIgnoreCase(platform2mcaValue)) {
				continue;
			}
			Element repository = pom.createElement("repository");
			appendText(pom, repository, "id", r.getAttribute("id"));
			appendText(pom, repository, "url", r.getAttribute("url"));
			repositories.appendChild(repository);
		}
		NodeList deploys = settings.getElementsByTagName("deploy");
		if (deploys.getLength() > 0) {
			Element deploy = (Element) deploys.item(0);
			Element management = firstChild(project, "distributionManagement");
			if (management != null) {
				project.removeChild(management);
			}
			management = pom.createElement("distributionManagement");
			Element repository = pom.createElement("repository");
			appendText(pom, repository, "id", deploy.getAttribute("id"));
			appendText(pom, repository, "url", deploy.getAttribute("url"));
			management.appendChild(repository);
			project.appendChild(management);
		}
		try {
			writeToFile(pom, pomPath, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Element appendText(Document doc, Element parent, String name, String text) {
		Element e = doc.createElement(name);
		e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Copies the stream to the file, replacing it and creating its folders.
	 */
	public static void extractResources(String targetPath, InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("Нет ресурса для " + targetPath);
		}
		try (InputStream input = in) {
			Path target = new File(targetPath).toPath().toAbsolutePath();
			Files.createDirectories(target.getParent());
			Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(targetPath, e);
		}
	}

	/**
	 * Unpacks every entry under destDir; an entry that would land outside it is refused.
	 */
	public static void unZip(String zip, String destDir) {
		Path dest = new File(destDir).toPath().toAbsolutePath().normalize();
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Path target = dest.resolve(entry.getName()).normalize();
				if (!target.startsWith(dest)) {
					throw new IOException("Запись вне папки: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				Files.createDirectories(target.getParent());
				try (InputStream in = zipFile.getInputStream(entry)) {
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(zip, e);
		}
	}

	/**
	 * Writes one entry of the jar beside the jar, keeping the entry's path.
	 */
	public static void unZipFile(String jarPath, String entry) {
		File jar = new File(jarPath);
		if (!jar.isFile()) {
			System.out.println("Нет файла " + jarPath);
			return;
		}
		try (ZipFile zipFile = new ZipFile(jar)) {
			ZipEntry zipEntry = zipFile.getEntry(entry);
			if (zipEntry == null) {
				System.out.println("В " + jarPath + " нет " + entry);
				return;
			}
			Path target = jar.getAbsoluteFile().getParentFile().toPath().resolve(entry);
			Files.createDirectories(target.getParent());
			try (InputStream in = zipFile.getInputStream(zipEntry)) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			System.out.println(jarPath + ": " + e.getMessage());
		}
	}

	public static void callAnt(String dir, String schema, String buildFile) {
		callAnt(dir, schema, buildFile, null);
	}

	public static void callAnt(String dir, String schema, String buildFile, String logFile) {
		throw notYet("callAnt");
	}

	public static void extractServices(List<String> names) {
		throw notYet("extractServices");
	}

	public static void execProgram(String commandLine, String workDir) {
		throw notYet("execProgram");
	}

	public static void downloadDll2hbm(List<PropertiesXML.Property> list) {
		throw notYet("downloadDll2hbm");
	}

	public static void startDdl2hbm(String[] args) {
		throw notYet("startDdl2hbm");
	}

	public static void downloadLibs(PropertiesXML.Property p, String schema, String version, String destDir) {
		throw notYet("downloadLibs");
	}

	public static String getDateVersion(String versionInfoFile) {
		throw notYet("getDateVersion");
	}

	public static String getJarName(String targetDir) {
		throw notYet("getJarName");
	}

	public static boolean downloadJarRepack(List<PropertiesXML.Property> list) {
		throw notYet("downloadJarRepack");
	}

	public static void startJarRepack(String jar) {
		throw notYet("startJarRepack");
	}

	public static void mvnDeployJar(String dir, String jar) {
		throw notYet("mvnDeployJar");
	}

	public static void mvnDeployJarWithPom(String dir, String jar, String extraFlags, String pomAbsPath) {
		throw notYet("mvnDeployJarWithPom");
	}

	public static void mvnDeploy(String dir, String file, String extraFlags) {
		throw notYet("mvnDeploy");
	}

	public static void mvnCommand(String dir, String goal, String... extra) {
		throw notYet("mvnCommand");
	}

	public static void mvnCommandLog(String dir, String goal, String log) {
		throw notYet("mvnCommandLog");
	}

	public static void mvnOSGICommand(String dir, String goal) {
		throw notYet("mvnOSGICommand");
	}

	public static void mvnOSGIPackage(String dir) {
		throw notYet("mvnOSGIPackage");
	}

	public static void mvnPackage(String dir, String profileArg) {
		throw notYet("mvnPackage");
	}

	public static void mvnPackageLog(String dir, String log) {
		throw notYet("mvnPackageLog");
	}

	public static boolean userScripts(String name) {
		return userScripts(name, null);
	}

	public static boolean userScripts(String name, String buildProps) {
		throw notYet("userScripts");
	}

	public static void downloadCompilerRunner(List<PropertiesXML.Property> list) {
		throw notYet("downloadCompilerRunner");
	}

	public static void startCompilerRunner(Map<String, String> schemaConn, Map<String, String> metamodelConn, String[] args) {
		throw notYet("startCompilerRunner");
	}

	public static void downloadCoreMetaModelCacheStarter(List<PropertiesXML.Property> list) {
		throw notYet("downloadCoreMetaModelCacheStarter");
	}

	public static void startCoreMetaModelCacheStarter(Map<String, String> params, List<PropertiesXML.Property> list, String cwd) {
		throw notYet("startCoreMetaModelCacheStarter");
	}

	public static void waitCoreMetaModelCacheStart(String cwd) {
		throw notYet("waitCoreMetaModelCacheStart");
	}

	public static void stopCoreMetaModelCacheStarter(String cwd) {
		throw notYet("stopCoreMetaModelCacheStarter");
	}

	public static void downloadMetamodel(String schema, String dir) {
		throw notYet("downloadMetamodel");
	}

	public static void moveWars_linux(String timestamp, String warsFolder) {
		throw notYet("moveWars_linux");
	}

	private static UnsupportedOperationException notYet(String member) {
		return new UnsupportedOperationException(member + ": not yet written");
	}
}
