/*
 * Holds JCommander option groups for the build tool's commands, one static class per concern.
 * JCommander fills the public fields from the command line, and a field keeps its initializer when
 * its option is absent. Primitive booleans act as flags that need no value, and an absent flag
 * stays false. SchemaParameters and VersionParameters each carry a validateCommonParameters step
 * that only makes sense after parsing, since it checks or rewrites the parsed value. The same
 * option name may appear in several groups with different meanings and defaults, as -u does.
 */
package ru.fentetec.platform.buildmanager.utils;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import ru.fentetec.platform.buildmanager.Messages;

public class ParameterList {

	/**
	 * Same text as the option name declared for pckpath in OptimizeParameters.
	 */
	public static final String PCKPATH = "-pckpath";

	public static class PomParameters {
		/**
		 * Left null when -pom is not given.
		 */
		@Parameter(names = {"-pom"}, description = "Имя pom со списком зависимостей", required = false)
		public String pom;
	}

	/**
	 * Because -s is required, JCommander rejects a command line that lacks it when this group is
	 * registered.
	 */
	public static class SchemaParameters {
		@Parameter(names = {"-s"}, description = "С какой схемы получать информацию.", required = true)
		public String schema;

		/**
		 * Call after parsing. It throws when the schema is empty or is literally the text
		 * ${version}.
		 */
		public void validateCommonParameters() {
			if (schema.isEmpty() || "${version}".equals(schema)) {
				throw new RuntimeException(Messages.getString("ParameterList.NoSchemaDefined"));
			}
		}
	}

	/**
	 * With -v absent, propsXml starts as "PROD" and becomes "PROD.xml" after validation.
	 */
	public static class VersionParameters {
		@Parameter(names = {"-v"}, description = "Версия Сервера Приложений.", required = false)
		public String propsXml = "PROD";

		public void validateCommonParameters() {
			// Appends the extension only when it is missing, so "QA" becomes "QA.xml" while
			// "QA.xml" is kept; a second call changes nothing.
			if (!propsXml.endsWith(".xml")) {
				propsXml += ".xml";
			}
		}
	}

	public static class MainfestParameters {
		@Parameter(names = {"-o"}, description = "Флаг, собрать в качестве OSGI-модуля.", required = false)
		public boolean osgiManifest;
	}

	/**
	 * Both stay null when -l or -p is not given; nothing here checks that they come as a pair.
	 */
	public static class UserParameters {
		@Parameter(names = {"-l"}, description = "Учетная запись пользователя.", required = false)
		public String user;
		@Parameter(names = {"-p"}, description = "Пароль учетной записи пользователя.", required = false)
		public String password;
	}

	public static class ResourceParameters {
		@Parameter(names = {"-add_plp_sources"},
				description = "Флаг, добавлять исходники объектов IBS.", required = false)
		public boolean addPlpSources;
	}

	/**
	 * Three independent flags, each false unless its switch is present.
	 */
	public static class ModelParameters {
		@Parameter(names = {"-no_constraints"}, description = "Флаг, не добавлять ограничения целостности (только для DBI).", required = false)
		public boolean noConstraints;
		@Parameter(names = {"-no_indexes"}, description = "Флаг, не добавлять индексы (только для DBI).", required = false)
		public boolean noIndexes;
		@Parameter(names = {"-no_view"}, description = "Флаг, не добавлять sql представления (только для DBI).", required = false)
		public boolean noView;
	}

	public static class WarParameters {
		@Parameter(names = {"-skip_adg"}, description = "Флаг, удалить из war классы для ADG.", required = false)
		public boolean skip_adg;

		@Parameter(names = {"-no_schema"}, description = "Флаг, исключить из сборки бизнес-модель и бизнес-приложение.", required = false)
		public boolean no_schema;

		/**
		 * Hidden options are accepted on the command line but left out of JCommander's usage
		 * listing.
		 */
		@Parameter(names = {"-deploy"}, description = "Флаг, генерация служебного файла с расширением .deploy.", required = false, hidden = true)
		public boolean deploy;

		@Parameter(names = {"-exclude_libs"}, description = "Флаг, без драйверов БД.", required = false)
		public boolean exclude_libs;

		@Parameter(names = {"-debug"}, description = "Флаг, включить режим отладки.", required = false)
		public boolean debug;

		@Parameter(names = {"-proxy_job"}, description = "Флаг, сборка proxy war.", required = false, hidden = true)
		public boolean proxy_job;

		@Parameter(names = {"-metamodel"}, description = "Флаг, добавить собранную метамодель в war (только для DBI).", required = false)
		public boolean metamodel;

		/**
		 * The explicit false equals the default a boolean field would have anyway.
		 */
		@Parameter(names = {"-skip_movement_linux"},
				description = "Флаг, не копировать war через scp.", required = false)
		public boolean skip_movement_linux = false;
	}

	public static class TestParameters {
		/**
		 * Defaults to an empty string rather than null, so callers can test isEmpty() without a
		 * null check.
		 */
		@Parameter(names = {"-sql"}, description = "SQL-запрос со списком тестов для Машины Тестирования.", required = false)
		public String sql = "";
	}

	public static class ExportParameters {
		@Parameter(names = {"-d"}, description = "Директория назначения.", required = false)
		public String destFolder = ".";
		/**
		 * Export's -u default has no trailing slash, unlike the -u default in ImportParameters.
		 */
		@Parameter(names = {"-u"}, description = "URL Artifactory.", required = false)
		public String repoUrl = "http://localhost/artifactory";
		@Parameter(names = {"-full"}, description = "Флаг, сборка полного maven-репозитория при выпуске Сервера Приложений.", required = false)
		public boolean fullRepo;
	}

	public static class ImportParameters {
		@Parameter(names = {"-f"}, description = "Имя файла-архива с библиотеками Сервера Приложений.", required = false)
		public String targetFile = "PROD";
		@Parameter(names = {"-u"}, description = "Ссылка на репозиторий в Nexus. Ссылка должна оканчиваться на \"repository/\".", required = false)
		public String repoUrl = "http://localhost/artifactory/";
		@Parameter(names = {"-i"}, description = "Идентификатор (ID) сервера, на который будут импортированы библиотеки.", required = false)
		public String id = "localhost";
		/**
		 * Any value is kept as given; the field defaults to "Artifactory" when -repo is absent.
		 */
		@Parameter(names = {"-repo"}, description = "Значение = \"nexus\" - указание, что в качестве репозитория выступает Nexus.", required = false)
		public String repoType = "Artifactory";
		@Parameter(names = {"-libs_repo"}, description = "Название репозитория для третьесторонних библиотек.", required = false)
		public String libsRepo = "libs-releases-local";
		@Parameter(names = {"-ibso_repo"}, description = "Название репозитория, в который будут импортироваться модули Сервера Приложений.", required = false)
		public String ibsoRepo = "pdt";
	}

	public static class ApplicationParameters {
		@Parameter(names = {"-nogen"}, description = "Флаг, отключить генерацию исходных кодов при сборке бизнес-приложения.", required = false)
		public boolean noGen;

		/**
		 * Hidden flag, parsed like the others but not shown in usage output.
		 */
		@Parameter(names = {"-i_upload"},
				description = "Флаг, запрет использования пакетов Oracle, не поддержанных на стороне Сервера Приложений.", required = false,
				hidden = true)
		public boolean uploadInterface;

		@Parameter(names = {"-view"},
				description = "Флаг, генерация представлений через compiller-runner. Также генерируется metamodel.", required = false)
		public boolean VIEW;

		/**
		 * Set by -no_metamodel; the explicit false matches the boolean default.
		 */
		@Parameter(names = {"-no_metamodel"}, description = "Флаг, отключающий генерацию метатодели.", required = false)
		public boolean noMeta = false;

		@Parameter(names = {"-maven"},
				description = "Флаг, компиляция прикладных операций делается через maven-компилятор", required = false)
		public boolean mavenMode;
	}

	public static class MetaModelParameters {
		@Parameter(names = {"-local"}, description = "Флаг, генерация metamodel-local", required = false)
		public boolean local;
	}

	public static class OptimizeParameters {
		@Parameter(names = { "-update" }, description = "Флаг, валидация и деплой ТБП, операций и представлений, изменённых с момента последнего запуска бизнес-приложения.", required = false)
		public boolean update;

		/**
		 * Left null when -pckpath is absent.
		 */
		@Parameter(names = {"-pckpath"},
				description = "Путь до *.pck или *.xpck файла со списком элементов. Выгружать со схемы только те объекты, которые указаны в файле.", required = false)
		public String pckpath;
	}

	public static class HelpParameters {
		@Parameter(description = " [<название команды> [<..>]]", required = false)
		public List<String> name = new ArrayList<>();
	}
}
