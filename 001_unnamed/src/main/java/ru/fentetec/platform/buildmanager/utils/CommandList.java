/*
 * Names the command-line switches as string constants, each starting with a dash, plus HELP, the
 * three accepted help spellings.
 */
package ru.fentetec.platform.buildmanager.utils;

import java.util.Arrays;
import java.util.List;

public class CommandList {

	public static final String ALL = "-all";
	public static final String APP = "-app";
	public static final String BUNDLE = "-bundle";
	public static final String ECLIPSE = "-eclipse";
	public static final String EXPORT = "-export";
	public static final String IMPORT = "-import";
	public static final String INTERFACE = "-interface";
	public static final String MODEL = "-model";
	public static final String OPTIMIZE = "-optimize";
	public static final String RECOMPIE = "-recompile";
	public static final String TEST = "-test";
	public static final String WAR = "-war";

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on HELP throws
	 * UnsupportedOperationException; a lookup such as HELP.contains(arg) matches any of the three
	 * spellings.
	 */
	public static final List<String> HELP = Arrays.asList("-help", "-h", "-?");
	
}
