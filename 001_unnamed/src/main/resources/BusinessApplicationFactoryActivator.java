package ru.fentetec.platform.business.impl;

/**
 * Создаёт фабрику бизнес-приложения при запуске модуля и сбрасывает её при остановке.
 */
public class BusinessApplicationFactoryActivator {
	private BusinessApplicationFactoryImpl factory;

	public void start() {
		factory = new BusinessApplicationFactoryImpl(System.getProperty("schema", ""));
	}

	public void stop() {
		factory = null;
	}
}
