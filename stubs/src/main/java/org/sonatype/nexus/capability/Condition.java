// Stand-in for the repository-manager core: a capability condition.
package org.sonatype.nexus.capability;

public interface Condition
{
  boolean isSatisfied();

  void bind();

  void release();

  String explainSatisfied();

  String explainUnsatisfied();
}
