// Stand-in for the scanner library: digester of Java types (class entries are hashed whole here).
package com.telralix.insight.scan.hash.internal;

public class JavaDigester
{
}
