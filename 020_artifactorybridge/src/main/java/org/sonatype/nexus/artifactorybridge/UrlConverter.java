/*
 * Contract that maps a URL string to another string, with separate download and deploy variants.
 */
package org.sonatype.nexus.artifactorybridge;

public interface UrlConverter {

    String convertDownload(String url);

    String convertDeploy(String url);
}
