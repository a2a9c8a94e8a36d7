/*
 * Passes the commander to JCommander's DefaultUsageFormatter and overrides nothing, so the usage
 * text is the library's own.
 */
package ru.fentetec.platform.buildmanager.utils;

import com.beust.jcommander.DefaultUsageFormatter;
import com.beust.jcommander.JCommander;

/**
 * Формат справки BuildManager.
 */
public class BMUsageFormatter extends DefaultUsageFormatter {

	public BMUsageFormatter(JCommander commander) {
		super(commander);
	}
}
