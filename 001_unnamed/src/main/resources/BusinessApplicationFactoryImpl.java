/*
 * Holds the schema name given at construction and returns it unchanged.
 */
package ru.fentetec.platform.business.impl;

/**
 * Фабрика бизнес-приложения схемы.
 */
public class BusinessApplicationFactoryImpl {
	private final String schema;

	public BusinessApplicationFactoryImpl(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}
}
