/*
 * Deploys the artifacts of an exported archive to a Maven repository. After unpacking and checking
 * the URL, it can write a settings file with the credentials. It then runs Maven deploy-file once
 * for each pom, in name order, and picks the target repository from the pom's group id. A failed
 * unzip, a Nexus URL of the wrong form, or the error flag left by the Maven calls ends the process
 * with status 1.
 */
package unnamed;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

import ru.fentetec.platform.buildmanager.Messages;
import ru.fentetec.platform.buildmanager.utils.ParameterList;
import ru.fentetec.platform.configuration.utils.Utils;

/**
 * Загрузка библиотек Сервера Приложений из архива в репозиторий.
 */
@Parameters(commandDescription = "Загрузка библиотек Сервера Приложений из архива в репозиторий.")
public class Import implements BMCommand {
	/**
	 * Relative to the working folder. It also receives the generated settings.xml.
	 */
	private static final String IMPORT_FOLDER = "import";

	@ParametersDelegate
	ParameterList.ImportParameters importParams = new ParameterList.ImportParameters();
	@ParametersDelegate
	ParameterList.UserParameters userParams = new ParameterList.UserParameters();

	/**
	 * Unpacks the -f archive into import/ and deploys each artifact into &lt;-u&gt;&lt;repo&gt;/: the
	 * -ibso_repo repository for ibso and ru.fentetec artifacts, the -libs_repo one for the others.
	 */
	@Override
	public void run() {
		// .zip is added when missing, so -f PROD and -f PROD.zip name the same file.
		String archive = importParams.targetFile.endsWith(".zip") ? importParams.targetFile : importParams.targetFile + ".zip";
		try {
			Utils.unZip(archive, IMPORT_FOLDER);
		} catch (RuntimeException e) {
			System.out.println(Messages.getString("Import.CanNotOpenArchive") + new File(archive).getAbsolutePath());
			System.exit(1);
		}
		// For nexus the URL must end in repository/, because the repository name is appended to it
		// directly.
		if ("nexus".equalsIgnoreCase(importParams.repoType) && !importParams.repoUrl.endsWith("repository/")) {
			System.out.println(Messages.getString("Import.WrongRepositoryUrl") + importParams.repoUrl);
			System.exit(1);
		}
		List<String> extra = new ArrayList<String>();
		// Credentials reach Maven through a settings file passed with -s. Its server id matches
		// -DrepositoryId.
		if (userParams.user != null) {
			writeSettings();
			extra.add("-s");
			extra.add(new File(IMPORT_FOLDER, "settings.xml").getAbsolutePath());
		}
		// Only poms drive the loop, so a jar is deployed only when a pom of the same base name
		// exists.
		File[] poms = new File(IMPORT_FOLDER).listFiles((dir, name) -> name.endsWith(".pom"));
		Arrays.sort(poms);
		for (File pom : poms) {
			File jar = new File(pom.getPath().replaceAll("\\.pom$", ".jar"));
			// The jar is deployed when present; otherwise the pom itself is the file.
			File file = jar.isFile() ? jar : pom;
			String groupId = groupId(pom);
			// Example: ru.fentetec.platform goes to ibsoRepo and org.x to libsRepo. An unreadable
			// pom gives an empty group and goes to libsRepo.
			String repo = "ibso".equals(groupId) || groupId.startsWith("ru.fentetec") ? importParams.ibsoRepo : importParams.libsRepo;
			System.out.println(Messages.getString("Import.Deploying") + file.getName());
			List<String> args = new ArrayList<String>(Arrays.asList("-Dfile=" + file.getAbsolutePath(), "-DpomFile=" + pom.getAbsolutePath(),
					"-DrepositoryId=" + importParams.id, "-Durl=" + importParams.repoUrl + (importParams.repoUrl.endsWith("/") ? "" : "/") + repo + "/"));
			args.addAll(extra);
			Utils.mvnCommand(".", Utils.DEPLOY_FILE, args.toArray(new String[args.size()]));
		}
		// The error flag shared through Utils is checked only after the loop.
		if (Utils.error) {
			System.exit(1);
		}
	}

	/**
	 * Uses the pom's own groupId and falls back to parent/groupId when that is empty. Returns
	 * empty when the pom doesn't parse.
	 */
	private static String groupId(File pom) {
		Document doc = Utils.getParseDoc(pom.getPath(), false);
		if (doc == null) {
			return "";
		}
		String groupId = Utils.childText(doc.getDocumentElement(), "groupId");
		return groupId.isEmpty() ? Utils.childText(doc.getDocumentElement(), "parent", "groupId") : groupId;
	}

	private void writeSettings() {
		String xml = "<settings><servers><server><id>" + escape(importParams.id) + "</id><username>" + escape(userParams.user) + "</username><password>"
				+ escape(userParams.password == null ? "" : userParams.password) + "</password></server></servers></settings>\n";
		try {
			Files.write(new File(IMPORT_FOLDER, "settings.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * & is replaced first so that the ampersands of the entities added afterwards are not escaped
	 * a second time.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
