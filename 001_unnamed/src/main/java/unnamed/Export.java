/*
 * Downloads selected artifacts from a Maven repository and packs them into one zip. run checks the
 * version parameters, then start calls export, which reads the version list, keeps the entries
 * that have a group id and carry the tag (or every such entry with the full-repo flag), empties
 * TARGET_FOLDER and downloads each jar and pom into it. start then writes every file in that
 * folder, in name order, as an entry of the archive. The selected entries stay in list, and
 * vParams.propsXml holds the path that the extraction step returned.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.buildmanager.utils.Script;
import ru.fentetec.platform.configuration.utils.PropertiesXML;

/**
 * Выгрузка библиотек Сервера Приложений из репозитория в архив.
 */
@Parameters(commandDescription = "Выгрузка библиотек Сервера Приложений из репозитория в архив.")
public class Export implements BMCommand {
	/**
	 * Relative to the working folder. start zips whatever is in it once export has finished, so it
	 * must hold only this run's downloads.
	 */
	protected String TARGET_FOLDER = "export";
	/**
	 * Null until export fills it with the selected entries.
	 */
	protected List<PropertiesXML.Property> list;
	@ParametersDelegate
	protected ParameterList.ExportParameters exportParams = new ParameterList.ExportParameters();
	@ParametersDelegate
	protected ParameterList.VersionParameters vParams = new ParameterList.VersionParameters();
	@ParametersDelegate
	protected ParameterList.UserParameters userParams = new ParameterList.UserParameters();

	@Override
	public void run() {
		vParams.validateCommonParameters();
		start();
	}

	/**
	 * Downloads the entries tagged export and packs them into &lt;-d&gt;/&lt;list name&gt;.zip.
	 */
	public void start() {
		export("export");
		// The archive name comes from the list path that export left in vParams, minus a trailing
		// .xml: PROD.xml gives PROD.zip.
		String name = new File(vParams.propsXml).getName().replaceAll("\\.xml$", "");
		File zip = new File(exportParams.destFolder, name + ".zip");
		System.out.println(Messages.getString("Export.WritingArchive") + zip.getAbsolutePath());
		try (OutputStream os = Files.newOutputStream(zip.toPath()); ZipOutputStream out = new ZipOutputStream(os)) {
			// Sorting fixes the entry order by file name instead of directory order.
			File[] files = new File(TARGET_FOLDER).listFiles();
			java.util.Arrays.sort(files);
			for (File f : files) {
				out.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		} catch (IOException e) {
			// The I/O failure is rethrown unchecked, with the archive path as its message.
			throw new RuntimeException(zip.getAbsolutePath(), e);
		}
	}

	/**
	 * Downloads the jar and pom of each artifact entry tagged mode (every one with -full) from -u
	 * into TARGET_FOLDER; an entry with neither ends the process with status 1.
	 */
	protected void export(String mode) {
		System.out.println(Messages.getString("Export.DownloadingResources"));
		// Element 0 of the returned array replaces the list path. Later steps, including the
		// archive name in start, use the replaced path.
		vParams.propsXml = Script.extractPropsXml(vParams.propsXml, null)[0];
		list = new ArrayList<PropertiesXML.Property>();
		for (PropertiesXML.Property p : new PropertiesXML().init(vParams.propsXml, null, null, null)) {
			// An empty group id marks an entry that is not an artifact, such as pom, and it is
			// never exported. With fullRepo the tag check is skipped.
			if (!p.getGroupId().isEmpty() && (exportParams.fullRepo || p.hasTag(mode))) {
				list.add(p);
			}
		}
		// Files left by an earlier run are deleted first. listFiles gives null when the folder
		// doesn't exist yet.
		File[] old = new File(TARGET_FOLDER).listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
		new File(TARGET_FOLDER).mkdirs();
		// Makes sure the base URL ends in exactly one slash before the layout path is appended.
		String base = exportParams.repoUrl.endsWith("/") ? exportParams.repoUrl : exportParams.repoUrl + "/";
		for (PropertiesXML.Property p : list) {
			// Maven layout, where dots in the group become slashes: org.x:b at 2.0 gives
			// <base>org/x/b/2.0/b-2.0.
			String path = base + p.getGroupId().replace('.', '/') + "/" + p.getArtifactId() + "/" + p.getVersion() + "/" + p.getArtifactId() + "-" + p.getVersion();
			boolean jar = download(path + ".jar", new File(TARGET_FOLDER, p.getArtifactId() + "-" + p.getVersion() + ".jar"));
			boolean pom = download(path + ".pom", new File(TARGET_FOLDER, p.getArtifactId() + "-" + p.getVersion() + ".pom"));
			// Either file alone counts as success, so a pom-only artifact passes.
			if (!jar && !pom) {
				System.out.println(Messages.getString("Export.CanNotDownload") + p.getGroupId() + ":" + p.getArtifactId() + ":" + p.getVersion());
				System.exit(1);
			}
		}
	}

	/**
	 * Returns false for any IOException, including an HTTP error status that getInputStream
	 * reports as one, and leaves the decision to the caller.
	 */
	private boolean download(String url, File target) {
		try {
			URLConnection connection = new URL(url).openConnection();
			// Basic authentication is sent only when a user is given. A missing password becomes
			// empty, so the user u alone sends "u:".
			if (userParams.user != null) {
				String credentials = userParams.user + ":" + (userParams.password == null ? "" : userParams.password);
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
