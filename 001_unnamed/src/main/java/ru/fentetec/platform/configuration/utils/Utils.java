/*
 * Carries out the build steps around maven, ant and downloaded tool jars: it reads and rewrites
 * XML files (connection config, pom, GlobalSettings.xml), fetches artifacts over URL and starts
 * outside processes. GlobalSettings.xml is read from the working folder anew on each call that
 * needs it, so the order of its repository elements decides which repository download tries first
 * and which url ant gets. Most outside runs go through run, which sets the shared static error
 * flag on a non-zero exit or a failed start and does not throw, so callers check error afterwards.
 * The metamodel cache starter lives in a static field: start it, then wait for its port, then stop
 * it.
 */
package ru.fentetec.platform.configuration.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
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

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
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
	/**
	 * COMPILERRUNNER is also the artifactId looked up in the version list and the base name of the
	 * local compilerrunner.jar that startCompilerRunner runs.
	 */
	public static final String COMPILERRUNNER = "compilerrunner";
	public static final String PLATFORM2MCA = "platform2mca";
	public static final String PLATFORM2MCAVERSION = "platform2mca.version";

	/**
	 * A relative name, so it is resolved against the process's working folder, not against the dir
	 * passed to the maven helpers.
	 */
	private static final String GLOBAL_SETTINGS = "GlobalSettings.xml";
	/**
	 * Each of these is both the artifactId looked up in the version list and the base of the local
	 * jar name, e.g. ddl2hbm gives ./ddl2hbm.jar.
	 */
	private static final String DDL2HBM = "ddl2hbm";
	private static final String JAR_REPACK = "jar-repack";
	private static final String METAMODEL_STARTER = "core-metamodel-cache-starter";
	/**
	 * A fully qualified goal, so the deploy plugin version is fixed whatever the pom declares.
	 */
	public static final String DEPLOY_FILE = "org.apache.maven.plugins:maven-deploy-plugin:3.1.4:deploy-file";
	/**
	 * This order fixes the order of the -key pairs on the compilerrunner command line; only keys
	 * present in a map are passed.
	 */
	private static final String[] CONNECTION_KEYS = { "host", "port", "sid", "user", "psw", "url" };
	/** The port of the metamodel cache that ViewSourceGenerator names. */
	private static final int METAMODEL_PORT = 65482;
	/**
	 * Computed once at class load; picks mvn.cmd over mvn and .bat with cmd /c over .sh with sh.
	 */
	private static final boolean WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("windows");

	/** The running metamodel cache starter. */
	private static Process metamodelStarter;

	/** Set by a failed outside run (maven, ant, a tool, a script); never reset. */
	public static boolean error;

	/**
	 * Only static members; no instances.
	 */
	private Utils() {
	}

	/**
	 * Parses the file without namespaces and without loading external DTDs. Returns null when the
	 * file is missing or cannot be parsed.
	 */
	public static Document getParseDoc(String path, boolean validating) {
		File file = new File(path);
		// A missing file gives null silently, while a parse failure below also prints the message.
		if (!file.isFile()) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(validating);
			if (!validating) {
				// Xerces feature: a DOCTYPE naming an external DTD is not fetched. When
				// validating, the DTD is needed, so the feature is left on.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Warnings are dropped; errors and fatal errors are rethrown, so with validation on an
			// invalid document ends in the catch and yields null instead of being parsed anyway.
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
		// An empty allowed-protocol list stops the transformer from loading any external DTD while
		// writing.
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Two spaces per nesting level; the INDENT property alone only asks for line breaks.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		// Whitespace-only text already in the tree would otherwise stay beside the new
		// indentation, so each rewrite would add blank lines.
		removeBlankText(doc);
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
	}

	private static void removeBlankText(Node node) {
		NodeList children = node.getChildNodes();
		// Walks backwards because the child list is live: removing index i shifts only later
		// children, which have already been visited.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// This also empties an element whose whole text is spaces, since its only child is a
			// blank text node.
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				// Non-blank text has no children, so in practice only elements and other container
				// nodes are descended into.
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
		// The position in this array is the index of the result; e.g. result[5] is psw as stored,
		// possibly "="-prefixed and needing decrypt.
		String[] names = { "type", "host", "port", "sid", "user", "psw", "url" };
		String[] result = new String[names.length];
		Document doc = getParseDoc(configFile, false);
		// A missing or unreadable file prints once and yields seven empty strings rather than
		// null.
		if (doc == null) {
			System.out.println("Не удалось прочитать " + configFile);
		}
		for (int i = 0; i < names.length; i++) {
			// Each value is read from root/connection/name; the root element's own name is not
			// checked.
			result[i] = doc == null ? "" : childText(doc.getDocumentElement(), "connection", names[i]);
		}
		return result;
	}

	/**
	 * The text of the element reached through the named children, "" when one is missing.
	 */
	public static String childText(Element parent, String... path) {
		Element current = parent;
		for (String name : path) {
			// Only direct children are searched and the first match wins; same-named elements
			// deeper down are ignored.
			current = firstChild(current, name);
			if (current == null) {
				return "";
			}
		}
		// getTextContent joins the text of all descendants, then trims it.
		return current.getTextContent().trim();
	}

	static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// With namespace awareness off, the node name keeps any prefix, so x:connection does
			// not match connection.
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
		// null and any value without the leading "=" pass through unchanged.
		if (value == null || !value.startsWith("=")) {
			return value;
		}
		try {
			// Drops the "=" marker, Base64-decodes the rest and decrypts it; any failure is
			// wrapped with a message.
			return new CryptPassword().decrypt(Base64.decode(value.substring(1)));
		} catch (Exception e) {
			throw new RuntimeException("Не удалось расшифровать пароль", e);
		}
	}

	public static String getWarsFolder(Document globalSettings) {
		// Takes the first wars-folder element at any depth in document order.
		NodeList list = globalSettings.getElementsByTagName("wars-folder");
		if (list.getLength() == 0) {
			return null;
		}
		String folder = list.item(0).getTextContent().trim();
		// Ensures a trailing slash so callers can append names, e.g. "out" becomes "out/".
		return folder.endsWith("/") ? folder : folder + "/";
	}

	/**
	 * The version of the first entry with this artifactId, "" when there is none.
	 */
	public static String getVersionProp(List<PropertiesXML.Property> list, String key) {
		// Matches on artifactId alone; groupId is ignored, so with duplicates across groups the
		// first in list order wins (init's list is sorted by key).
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
		// If either file is missing or unparsable, the pom is left untouched.
		if (pom == null || settings == null) {
			System.out.println("Репозитории не заменены: нет " + (pom == null ? pomPath : globalSettings));
			return;
		}
		Element project = pom.getDocumentElement();
		// Only the first direct repositories child is replaced; the new one is appended at the end
		// of project.
		Element repositories = firstChild(project, "repositories");
		if (repositories != null) {
			project.removeChild(repositories);
		}
		repositories = pom.createElement("repositories");
		project.appendChild(repositories);
		// Collects repository elements at any depth of the settings, in document order.
		NodeList list = settings.getElementsByTagName("repository");
		for (int i = 0; i < list.getLength(); i++) {
			Element r = (Element) list.item(i);
			String platform = r.getAttribute("platform");
			// No platform attribute keeps the entry; platform="X" keeps it only when
			// platform2mcaValue equals X ignoring case; a null platform2mcaValue drops every
			// tagged entry.
			if (!platform.isEmpty() && !platform.equalsIgnoreCase(platform2mcaValue)) {
				continue;
			}
			Element repository = pom.createElement("repository");
			// getAttribute returns "" for a missing attribute, so an empty id or url element is
			// written.
			appendText(pom, repository, "id", r.getAttribute("id"));
			appendText(pom, repository, "url", r.getAttribute("url"));
			repositories.appendChild(repository);
		}
		NodeList deploys = settings.getElementsByTagName("deploy");
		// Without a deploy element, any existing distributionManagement stays as it was.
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
			// The pom is rewritten in UTF-8 with indentation.
			writeToFile(pom, pomPath, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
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
		// Typically a getResourceAsStream call that found no resource.
		if (in == null) {
			throw new IllegalArgumentException("Нет ресурса для " + targetPath);
		}
		// The caller's stream is closed here, so callers must not reuse it.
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
				// Normalizing resolves ".." segments, e.g. "../x" lands beside dest and fails
				// startsWith; the IOException ends the whole unpack and files already written
				// stay.
				Path target = dest.resolve(entry.getName()).normalize();
				if (!target.startsWith(dest)) {
					throw new IOException("Запись вне папки: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				// Parent folders are created even when the zip has no directory entries.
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
			// Resolved under the jar's folder: entry META-INF/a.txt of lib/x.jar goes to
			// lib/META-INF/a.txt.
			Path target = jar.getAbsoluteFile().getParentFile().toPath().resolve(entry);
			Files.createDirectories(target.getParent());
			try (InputStream in = zipFile.getInputStream(zipEntry)) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// Failures here are only printed; error is not set.
			System.out.println(jarPath + ": " + e.getMessage());
		}
	}

	/**
	 * Runs the default target of dir/buildFile in process, with basedir dir and the user properties
	 * schema and repository.url (the first repository of GlobalSettings.xml). The log goes to
	 * cwd/logFile when given, else to the console. A failure sets error.
	 */
	public static void callAnt(String dir, String schema, String buildFile) {
		callAnt(dir, schema, buildFile, null);
	}

	public static void callAnt(String dir, String schema, String buildFile, String logFile) {
		File base = new File(dir).getAbsoluteFile();
		PrintStream log = null;
		try {
			// The log file is relative to the working folder, auto-flushed and written in UTF-8.
			log = logFile == null ? System.out : new PrintStream(new FileOutputStream(new File(logFile).getAbsoluteFile()), true, "UTF-8");
			Project project = new Project();
			DefaultLogger logger = new DefaultLogger();
			logger.setMessageOutputLevel(Project.MSG_INFO);
			logger.setOutputPrintStream(log);
			logger.setErrorPrintStream(log);
			project.addBuildListener(logger);
			// User properties cannot be overridden by property tasks in the build file.
			project.setUserProperty("basedir", base.getPath());
			project.setUserProperty("schema", schema);
			List<String> repositories = repositories();
			// The first repository url with its trailing slash, or "" when GlobalSettings.xml
			// lists none or is missing.
			project.setUserProperty("repository.url", repositories.isEmpty() ? "" : repositories.get(0));
			File file = new File(base, buildFile);
			project.setUserProperty("ant.file", file.getPath());
			// init must come before configureProject so the built-in tasks are defined when the
			// file is parsed; then the default target runs.
			project.init();
			ProjectHelper.configureProject(project, file);
			project.executeTarget(project.getDefaultTarget());
		} catch (Exception e) {
			System.out.println("Ant " + buildFile + ": " + e.getMessage());
			error = true;
		} finally {
			// Only a file stream opened here is closed; System.out stays open.
			if (log != null && log != System.out) {
				log.close();
			}
		}
	}

	/**
	 * Puts each classpath resource into src/main/webapp/WEB-INF/.
	 */
	public static void extractServices(List<String> names) {
		for (String name : names) {
			// A missing resource throws from extractResources and stops the loop at that name.
			extractResources("src/main/webapp/WEB-INF/" + name, Thread.currentThread().getContextClassLoader().getResourceAsStream(name));
		}
	}

	public static void execProgram(String commandLine, String workDir) {
		// Split on whitespace with no quote handling: "a \"b c\"" becomes three arguments.
		run(new File(workDir), Arrays.asList(commandLine.trim().split("\\s+")), null);
	}

	public static void downloadDll2hbm(List<PropertiesXML.Property> list) {
		// A missing ddl2hbm jar only sets error, while the compilerrunner and metamodel starter
		// variants throw.
		if (!downloadTool(list, DDL2HBM)) {
			System.out.println("Не удалось получить " + DDL2HBM + ".jar");
			error = true;
		}
	}

	public static void startDdl2hbm(String[] args) {
		// Uses the same Java installation as the running code and looks for the jar in the working
		// folder.
		List<String> command = new ArrayList<String>(Arrays.asList(java(), "-jar", DDL2HBM + ".jar"));
		command.addAll(Arrays.asList(args));
		run(new File("."), command, null);
	}

	/**
	 * Downloads group:artifactId-schema:version into destDir/artifactId-version.jar.
	 */
	public static void downloadLibs(PropertiesXML.Property p, String schema, String version, String destDir) {
		if (p == null) {
			System.out.println("Нет артефакта в списке версий для " + schema);
			return;
		}
		// The downloaded name carries the schema but the saved name does not: artifactId lib,
		// schema S, version 1.0 fetch lib-S-1.0.jar and save destDir/lib-1.0.jar.
		File target = new File(destDir, p.getArtifactId() + "-" + version + ".jar");
		if (!download(p.getGroupId(), p.getArtifactId() + "-" + schema, version, "jar", target)) {
			System.out.println("Не удалось скачать " + p.getGroupId() + ":" + p.getArtifactId() + "-" + schema + ":" + version);
		}
	}

	/**
	 * The app.buildTimestamp of the file as dd.MM.yy HH:mm:ss, from either yyyy.MM.dd HH:mm:ss or
	 * Date.toString(); null when the file, the line or the date is missing.
	 */
	public static String getDateVersion(String versionInfoFile) {
		File file = new File(versionInfoFile);
		if (!file.isFile()) {
			return null;
		}
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// Only the first app.buildTimestamp line is used.
				if (line.startsWith("app.buildTimestamp=")) {
					String value = line.substring("app.buildTimestamp=".length()).trim();
					Date date;
					try {
						// A Date.toString value fails this pattern with ParseException and falls
						// through to the second one.
						date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(value);
					} catch (ParseException e) {
						// Locale.US so English day and month names parse whatever the default
						// locale is.
						date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value);
					}
					// Reorders to day first and keeps only the last two digits of the year.
					return new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(date);
				}
			}
		} catch (IOException | ParseException e) {
			// A value matching neither pattern ends here too, giving null.
			System.out.println(versionInfoFile + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * The absolute path of the built jar in targetDir (not -sources, -javadoc or -tests).
	 */
	public static String getJarName(String targetDir) {
		File[] files = new File(targetDir).listFiles();
		if (files != null) {
			// Sorting makes the pick stable when several jars qualify: the first by path order
			// wins.
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName();
				if (name.endsWith(".jar") && !name.endsWith("-sources.jar") && !name.endsWith("-javadoc.jar") && !name.endsWith("-tests.jar")) {
					return f.getAbsolutePath();
				}
			}
		}
		// Also reached when the folder does not exist, since listFiles then returns null.
		throw new RuntimeException("Нет собранного jar в " + new File(targetDir).getAbsolutePath());
	}

	public static boolean downloadJarRepack(List<PropertiesXML.Property> list) {
		return downloadTool(list, JAR_REPACK);
	}

	public static void startJarRepack(String jar) {
		run(new File("."), Arrays.asList(java(), "-jar", JAR_REPACK + ".jar", jar), null);
	}

	/**
	 * Deploys the jar with dir/pom.xml to the deploy repository of GlobalSettings.xml, with the
	 * sources jar beside it when there is one.
	 */
	public static void mvnDeployJar(String dir, String jar) {
		// Replaces only a trailing .jar: app.jar gives app-sources.jar.
		File sources = new File(jar.replaceAll("\\.jar$", "-sources.jar"));
		String extra = sources.isFile() ? " -Dsources=" + sources.getAbsolutePath() : "";
		mvnDeployJarWithPom(dir, jar, extra, new File(dir, "pom.xml").getAbsolutePath());
	}

	public static void mvnDeploy(String dir, String file, String extraFlags) {
		mvnDeployJarWithPom(dir, file, extraFlags, new File(dir, "pom.xml").getAbsolutePath());
	}

	public static void mvnDeployJarWithPom(String dir, String file, String extraFlags, String pom) {
		// Read from the working folder, not from dir.
		Document settings = getParseDoc(GLOBAL_SETTINGS, false);
		NodeList deploys = settings == null ? null : settings.getElementsByTagName("deploy");
		if (deploys == null || deploys.getLength() == 0) {
			System.out.println("Нет <deploy> в " + GLOBAL_SETTINGS);
			error = true;
			return;
		}
		Element deploy = (Element) deploys.item(0);
		// The coordinates come from pomFile; repositoryId lets maven take credentials from the
		// server of that id in its settings.
		List<String> args = new ArrayList<String>(Arrays.asList(DEPLOY_FILE, "-Dfile=" + file, "-DpomFile=" + pom,
				"-DrepositoryId=" + deploy.getAttribute("id"), "-Durl=" + deploy.getAttribute("url")));
		// Split on single spaces; runs of spaces give empty pieces, which are skipped.
		for (String flag : (extraFlags == null ? "" : extraFlags).trim().split(" ")) {
			if (!flag.isEmpty()) {
				args.add(flag);
			}
		}
		mvn(dir, args, null);
	}

	public static void mvnCommand(String dir, String goal, String... extra) {
		// A goal of several words is split, e.g. "clean install" gives two arguments, followed by
		// the extras as given.
		List<String> args = new ArrayList<String>(Arrays.asList(goal.trim().split("\\s+")));
		args.addAll(Arrays.asList(extra));
		mvn(dir, args, null);
	}

	public static void mvnCommandLog(String dir, String goal, String log) {
		mvn(dir, Arrays.asList(goal.trim().split("\\s+")), log);
	}

	public static void mvnOSGICommand(String dir, String goal) {
		mvnCommand(dir, goal, "-Posgi");
	}

	public static void mvnOSGIPackage(String dir) {
		mvnCommand(dir, "package", "-Posgi");
	}

	public static void mvnPackage(String dir, String profileArg) {
		mvnCommand(dir, "package", profileArg);
	}

	public static void mvnPackageLog(String dir, String log) {
		mvnCommandLog(dir, "package", log);
	}

	private static void mvn(String dir, List<String> args, String log) {
		List<String> command = new ArrayList<String>();
		// -B runs maven in batch mode, without interactive prompts.
		command.add(WINDOWS ? "mvn.cmd" : "mvn");
		command.add("-B");
		command.addAll(args);
		run(new File(dir), command, log);
	}

	public static boolean userScripts(String name) {
		return userScripts(name, null);
	}

	/**
	 * Runs cwd/name.sh with sh (name.bat with cmd /c on Windows), with buildProps as its argument
	 * when given. False when there is no such script.
	 */
	public static boolean userScripts(String name, String buildProps) {
		File script = new File(name + (WINDOWS ? ".bat" : ".sh")).getAbsoluteFile();
		if (!script.isFile()) {
			return false;
		}
		// Running through sh or cmd means the script needs no execute permission; true is returned
		// even when the script fails, which shows in error.
		List<String> command = new ArrayList<String>(WINDOWS ? Arrays.asList("cmd", "/c", script.getPath()) : Arrays.asList("sh", script.getPath()));
		if (buildProps != null) {
			command.add(buildProps);
		}
		run(new File("."), command, null);
		return true;
	}

	public static void downloadCompilerRunner(List<PropertiesXML.Property> list) {
		if (!downloadTool(list, COMPILERRUNNER)) {
			throw new RuntimeException("Не удалось получить " + COMPILERRUNNER + ".jar");
		}
	}

	/**
	 * java -jar compilerrunner.jar with the connection keys of both maps (-key, -mkey; psw
	 * decrypted), then the arguments: "-name value" elements are split at the first space and a
	 * value in quotes is unquoted.
	 */
	public static void startCompilerRunner(Map<String, String> schemaConn, Map<String, String> metamodelConn, String[] args) {
		List<String> command = new ArrayList<String>(Arrays.asList(java(), "-jar", COMPILERRUNNER + ".jar"));
		// Schema keys come first, then metamodel keys with an m prefix: host gives -host and
		// -mhost.
		for (String key : CONNECTION_KEYS) {
			if (schemaConn.containsKey(key)) {
				command.add("-" + key);
				// decrypt leaves a psw without the "=" marker as it is.
				command.add("psw".equals(key) ? decrypt(schemaConn.get(key)) : schemaConn.get(key));
			}
		}
		for (String key : CONNECTION_KEYS) {
			if (metamodelConn.containsKey(key)) {
				command.add("-m" + key);
				command.add("psw".equals(key) ? decrypt(metamodelConn.get(key)) : metamodelConn.get(key));
			}
		}
		for (String arg : args) {
			// Example: -out "a b" becomes -out and a b; an argument without a leading dash or a
			// space is left whole.
			if (arg.startsWith("-") && arg.contains(" ")) {
				command.add(arg.substring(0, arg.indexOf(' ')));
				arg = arg.substring(arg.indexOf(' ') + 1);
			}
			// Length above 1 so a lone quote character is not stripped to nothing.
			if (arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"")) {
				arg = arg.substring(1, arg.length() - 1);
			}
			command.add(arg);
		}
		run(new File("."), command, null);
	}

	public static void downloadCoreMetaModelCacheStarter(List<PropertiesXML.Property> list) {
		if (!downloadTool(list, METAMODEL_STARTER)) {
			throw new RuntimeException("Не удалось получить " + METAMODEL_STARTER + ".jar");
		}
	}

	/**
	 * Starts the metamodel cache in the background in cwd, each entry of params as -key value,
	 * output to cwd/metamodel-starter.log.
	 */
	public static void startCoreMetaModelCacheStarter(Map<String, String> params, List<PropertiesXML.Property> list, String cwd) {
		List<String> command = new ArrayList<String>(Arrays.asList(java(), "-jar", METAMODEL_STARTER + ".jar"));
		// Sorting the keys gives a stable argument order.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			command.add("-" + e.getKey());
			command.add("psw".equals(e.getKey()) ? decrypt(e.getValue()) : e.getValue());
		}
		try {
			// Not waited on; stdout and stderr go together into the log, which each start
			// overwrites.
			metamodelStarter = new ProcessBuilder(command).directory(new File(cwd)).redirectErrorStream(true)
					.redirectOutput(new File(cwd, "metamodel-starter.log")).start();
		} catch (IOException e) {
			throw new RuntimeException(METAMODEL_STARTER, e);
		}
	}

	/**
	 * Waits up to 60 s for the metamodel port; throws when the starter died or time ran out.
	 */
	public static void waitCoreMetaModelCacheStart(String cwd) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Checked every round, so a starter that died is reported at once with its log path;
			// null means start was never called.
			if (metamodelStarter == null || !metamodelStarter.isAlive()) {
				throw new RuntimeException(METAMODEL_STARTER + " остановлен, см. " + new File(cwd, "metamodel-starter.log"));
			}
			try (Socket socket = new Socket()) {
				// 200 ms connect timeout on loopback; any accepted connection counts as started.
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), METAMODEL_PORT), 200);
				return;
			} catch (IOException e) {
				try {
					// After a refused or timed-out connect, so each round takes at most about 400
					// ms.
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag before giving up.
					Thread.currentThread().interrupt();
					throw new RuntimeException(ie);
				}
			}
		}
		throw new RuntimeException(METAMODEL_STARTER + " не запустился за 60 с");
	}

	public static void stopCoreMetaModelCacheStarter(String cwd) {
		if (metamodelStarter != null) {
			metamodelStarter.destroy();
			try {
				// Waits until the process has ended before the field is cleared.
				metamodelStarter.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Cleared so a later wait call reports the starter as stopped.
			metamodelStarter = null;
		}
	}

	/**
	 * Downloads the metamodel named by dir/pom.xml into dir/metamodel.gz.
	 */
	public static void downloadMetamodel(String schema, String dir) {
		// Coordinates are the pom's own direct groupId, artifactId and version; one inherited from
		// a parent reads as "".
		Document pom = getParseDoc(new File(dir, "pom.xml").getPath(), false);
		if (pom == null) {
			System.out.println("Нет " + new File(dir, "pom.xml").getAbsolutePath());
			return;
		}
		Element project = pom.getDocumentElement();
		if (!download(childText(project, "groupId"), childText(project, "artifactId"), childText(project, "version"), "gz", new File(dir, "metamodel.gz"))) {
			System.out.println("Метамодель " + schema + " не найдена в репозиториях");
		}
	}

	public static void moveWars_linux(String timestamp, String warsFolder) {
		// Copies the local WARS/timestamp folder recursively; the path is relative to the working
		// folder.
		run(new File("."), Arrays.asList("scp", "-r", "WARS/" + timestamp, warsFolder), null);
	}

	/**
	 * Runs the command in dir with its output passed through, or written to cwd/log. A non-zero
	 * exit sets error.
	 */
	private static int run(File dir, List<String> command, String log) {
		try {
			ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
			if (log == null) {
				// The child shares this process's console and standard input.
				pb.inheritIO();
			} else {
				// Relative to the working folder and overwritten on each run.
				pb.redirectOutput(new File(log).getAbsoluteFile());
			}
			// Blocks until the command ends.
			int status = pb.start().waitFor();
			if (status != 0) {
				System.out.println(String.join(" ", command) + ": " + status);
				error = true;
			}
			return status;
		} catch (Exception e) {
			System.out.println(String.join(" ", command) + ": " + e.getMessage());
			error = true;
			return -1;
		}
	}

	private static String java() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	/**
	 * The repository urls of GlobalSettings.xml, in order, each ending with "/".
	 */
	private static List<String> repositories() {
		List<String> urls = new ArrayList<String>();
		Document settings = getParseDoc(GLOBAL_SETTINGS, false);
		if (settings != null) {
			NodeList list = settings.getElementsByTagName("repository");
			for (int i = 0; i < list.getLength(); i++) {
				String url = ((Element) list.item(i)).getAttribute("url");
				// The trailing slash lets download append the maven path directly.
				urls.add(url.endsWith("/") ? url : url + "/");
			}
		}
		return urls;
	}

	/**
	 * ./artifactId.jar when present, else downloaded from the repositories at the list's
	 * coordinates.
	 */
	private static boolean downloadTool(List<PropertiesXML.Property> list, String artifactId) {
		File jar = new File(artifactId + ".jar");
		// An existing local jar is reused without checking its version.
		if (jar.isFile()) {
			return true;
		}
		PropertiesXML.Property p = getArtifactIdProperty(list, artifactId);
		// groupId and version come from the list, the artifactId from the argument.
		return p != null && download(p.getGroupId(), artifactId, p.getVersion(), "jar", jar);
	}

	/**
	 * The first repository that has the artifact wins; a -SNAPSHOT version is resolved through the
	 * maven-metadata.xml of its folder.
	 */
	private static boolean download(String groupId, String artifactId, String version, String ext, File target) {
		for (String repository : repositories()) {
			// Maven layout: repository R/, groupId a.b, artifactId c, version 1.0 give folder
			// R/a/b/c/1.0/ and file c-1.0.jar.
			String folder = repository + groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/";
			try {
				String fileVersion = version;
				// Snapshot files are named by the timestamped value found in the metadata, not by
				// the -SNAPSHOT version itself.
				if (version.endsWith("-SNAPSHOT")) {
					fileVersion = snapshotVersion(folder + "maven-metadata.xml", ext);
				}
				try (InputStream in = new URL(folder + artifactId + "-" + fileVersion + "." + ext).openStream()) {
					extractResources(target.getPath(), in);
				}
				System.out.println("Скачан " + folder + artifactId + "-" + fileVersion + "." + ext);
				return true;
			} catch (IOException e) {
				// not in this repository
			}
		}
		return false;
	}

	private static String snapshotVersion(String metadataUrl, String ext) throws IOException {
		try (InputStream in = new URL(metadataUrl).openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE in the downloaded metadata makes parsing fail.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList list = factory.newDocumentBuilder().parse(in).getElementsByTagName("snapshotVersion");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				// Only the entry with this extension and no classifier counts, so sources and
				// javadoc entries are skipped.
				if (ext.equals(childText(e, "extension")) && childText(e, "classifier").isEmpty()) {
					return childText(e, "value");
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Parser errors become IOException, so download treats them as the artifact being
			// absent from this repository.
			throw new IOException(e);
		}
		// No matching entry also counts as absent, and download tries the next repository.
		throw new IOException("no snapshot " + ext + " in " + metadataUrl);
	}
}
