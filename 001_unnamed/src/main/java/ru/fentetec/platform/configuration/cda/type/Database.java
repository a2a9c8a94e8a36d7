/*
 * Holds one database of a unit: its type, the names of the server and administrator data sources,
 * and an attribute map for each source. The two maps are created empty and are final with no
 * setters, so callers fill them in place through the getters.
 */
package ru.fentetec.platform.configuration.cda.type;

import java.util.HashMap;

/**
 * База данных единицы: тип и источники данных сервера и администратора с их атрибутами.
 */
public class Database {
	/**
	 * Comment texts, with a space at each end like the constants in Cda.
	 */
	public static final String data_source_COMMENT = " Основная база данных ";
	public static final String standby_ADM = " Резервная база данных ";

	private String type;
	private String data_source_srv;
	private String data_source_adm;
	private final HashMap<String, String> data_source_srv_tag = new HashMap<String, String>();
	private final HashMap<String, String> data_source_adm_tag = new HashMap<String, String>();

	public Database() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData_source_srv() {
		return data_source_srv;
	}

	public void setData_source_srv(String data_source_srv) {
		this.data_source_srv = data_source_srv;
	}

	public String getData_source_adm() {
		return data_source_adm;
	}

	public void setData_source_adm(String data_source_adm) {
		this.data_source_adm = data_source_adm;
	}

	public HashMap<String, String> getData_source_srv_tag() {
		return data_source_srv_tag;
	}

	public HashMap<String, String> getData_source_adm_tag() {
		return data_source_adm_tag;
	}
}
