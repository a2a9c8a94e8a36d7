/*
 * Plain holder for the content of cda-settings.xml, with no logic of its own. It keeps three class
 * names, for transaction manager lookup, data source lookup and the connection factory, plus the
 * DatabaseUnits tree. That tree maps aliases to DatabaseUnit, and each DatabaseUnit maps keys to
 * Database. Every field starts null until a setter fills it.
 */
package ru.fentetec.platform.configuration.cda.type;

/**
 * Содержимое cda-settings.xml: классы поиска и единицы баз данных.
 */
public class Cda {
	/**
	 * Comment texts for the sections of the file. Each has one space at each end, the same shape
	 * DatabaseUnit.getComment builds.
	 */
	public static final String transaction_manager_lookup_class_COMMENT = " Класс поиска менеджера транзакций ";
	public static final String data_source_lookup_class_COMMENT = " Класс поиска источника данных ";
	public static final String connection_factory_class_COMMENT = " Класс фабрики соединений ";
	public static final String database_units_COMMENT = " Единицы баз данных; defaultDatabaseType - тип базы данных по умолчанию ";
	public static final String database_unit_COMMENT = " Единица базы данных; alias - псевдоним ";
	public static final String database_COMMENT = " База данных; type - тип базы данных ";
	public static final String datasourceSRV_COMMENT = " Источник данных сервера ";
	public static final String datasourceSRV_attr_COMMENT = " Атрибуты источника данных сервера ";
	public static final String datasourceADM_COMMENT = " Источник данных администратора ";
	public static final String datasourceADM_attr_COMMENT = " Атрибуты источника данных администратора ";

	/**
	 * Stored exactly as given; nothing checks that the named classes exist.
	 */
	private String transaction_manager_lookup_class;
	private String data_source_lookup_class;
	private String connection_factory_class;
	/**
	 * Null until setDatabaseUnits is called. The units and their databases are then shared with
	 * the caller that set them, not copied.
	 */
	private DatabaseUnits databaseUnits;

	public Cda() {
	}

	public String getTransaction_manager_lookup_class() {
		return transaction_manager_lookup_class;
	}

	public void setTransaction_manager_lookup_class(String transaction_manager_lookup_class) {
		this.transaction_manager_lookup_class = transaction_manager_lookup_class;
	}

	public String getData_source_lookup_class() {
		return data_source_lookup_class;
	}

	public void setData_source_lookup_class(String data_source_lookup_class) {
		this.data_source_lookup_class = data_source_lookup_class;
	}

	public String getConnection_factory_class() {
		return connection_factory_class;
	}

	public void setConnection_factory_class(String connection_factory_class) {
		this.connection_factory_class = connection_factory_class;
	}

	public DatabaseUnits getDatabaseUnits() {
		return databaseUnits;
	}

	public void setDatabaseUnits(DatabaseUnits databaseUnits) {
		this.databaseUnits = databaseUnits;
	}
}
