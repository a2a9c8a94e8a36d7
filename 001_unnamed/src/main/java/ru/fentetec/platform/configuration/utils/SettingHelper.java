package ru.fentetec.platform.configuration.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.fentetec.platform.buildmanager.utils.Script;

/**
 * Заполняет параметры ${...} файла config_orm.xml папки настроек значениями схемы и версий.
 */
public class SettingHelper {
	private static final String CONFIG_ORM = "config_orm.xml";

	/**
	 * args = {schema, settingsFolder}; settingsFolder ends with a separator.
	 */
	public static void main(String[] args) {
		String path = args[1] + CONFIG_ORM;
		Script script = new Script();
		script.initSchema(args[0], CONFIG_ORM);
		try {
			String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			PropertiesXML.writeFilled(text, path, script.getValues());
		} catch (IOException e) {
			throw new RuntimeException(path, e);
		}
	}
}
