/*
 * Static debug logging: messages go to a replaceable PrintStream, System.out at first, and are
 * printed only while debug is on.
 */
package ru.fentetec.platform.crpwd.util;

import java.io.PrintStream;

public class Slog {

	private static PrintStream out =  System.out;
	private static boolean debug = false;


	public static void setStream(PrintStream ps)
	{
		out = ps;
	}

	public static void setDebug(boolean b)
	{
		debug = b;
	}

	public static void println(String message)
	{
		if(debug){
			out.println(message);
		}
	}

}
