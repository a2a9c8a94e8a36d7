/*
 * Top of the unit tree: a default database type and a final map of DatabaseUnit objects. Callers
 * fill the map in place through the getter, since there is no setter.
 */
package ru.fentetec.platform.configuration.cda.type;

import java.util.HashMap;

/**
 * Единицы баз данных по псевдониму и тип базы данных по умолчанию.
 */
public class DatabaseUnits {
	private String defaultDatabaseType;
	private final HashMap<String, DatabaseUnit> databaseUnits = new HashMap<String, DatabaseUnit>();

	public DatabaseUnits() {
	}

	public String getDefaultDatabaseType() {
		return defaultDatabaseType;
	}

	public void setDefaultDatabaseType(String defaultDatabaseType) {
		this.defaultDatabaseType = defaultDatabaseType;
	}

	public HashMap<String, DatabaseUnit> getDatabaseUnits() {
		return databaseUnits;
	}
}
