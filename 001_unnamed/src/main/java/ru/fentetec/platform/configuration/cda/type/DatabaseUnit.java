/*
 * One unit: an alias and a map of Database objects. Callers fill the map in place, since it is
 * final and has no setter.
 */
package ru.fentetec.platform.configuration.cda.type;

import java.util.HashMap;

/**
 * Единица базы данных: псевдоним и базы данных по типу.
 */
public class DatabaseUnit {
	private String alias;
	private final HashMap<String, Database> databases = new HashMap<String, Database>();

	public DatabaseUnit() {
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public HashMap<String, Database> getDatabases() {
		return databases;
	}

	/**
	 * A null alias shows as "null" in the text.
	 */
	public String getComment() {
		return " Единица базы данных " + alias + " ";
	}
}
