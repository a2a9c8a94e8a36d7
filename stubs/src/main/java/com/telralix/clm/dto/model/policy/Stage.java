// Stand-in for the IQ client library: the policy evaluation stage (e.g. "build").
package com.telralix.clm.dto.model.policy;

public class Stage
{
  private final String stageTypeId;

  public Stage(final String stageTypeId) {
    this.stageTypeId = stageTypeId;
  }

  public String getStageTypeId() {
    return stageTypeId;
  }
}
