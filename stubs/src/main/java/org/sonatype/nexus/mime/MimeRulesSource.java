// Stand-in for the repository-manager core: source of format-specific MIME rules.
package org.sonatype.nexus.mime;

public interface MimeRulesSource
{
}
