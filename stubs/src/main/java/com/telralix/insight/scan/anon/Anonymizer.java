// Stand-in for the scanner library: anonymizer of scanned names (the scan here records no personal data).
package com.telralix.insight.scan.anon;

public class Anonymizer
{
}
