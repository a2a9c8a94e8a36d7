/*
 * Holds one staging repository's record as read-only data: an id, a lifecycle State, created and
 * updated times, a description and a parent group id, all fixed by the constructor with no
 * setters.
 */
package com.telralix.nexus.staging.client;

import java.util.Date;

public class StagingRepository
{
  public static enum State {
    UNKNOWN, OPEN, CLOSED, GROUPED, RELEASED
  }
  
  private final String id;
  
  private final State state;
  
  private final Date created;
  
  private final Date updated;
  
  private final String description;
  
  private final String parentGroupId;
  
  /**
   * Arguments are stored as given without null checks, so any field, and its getter, may be null.
   */
  public StagingRepository(final String id, final State state, final Date created, final Date updated, final String description, final String parentGroupId) {
    this.id = id;
    this.state = state;
    this.created = created;
    this.updated = updated;
    this.description = description;
    this.parentGroupId = parentGroupId;
  }
  
  public String getId() {
    return id;
  }
  
  public State getState() {
    return state;
  }
  
  public Date getCreated() {
    return created;
  }
  
  public Date getUpdated() {
    return updated;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getParentGroupId() {
    return parentGroupId;
  }
  
  /**
   * Prints only id and state, e.g. "StagingRepository [id=r1, state=OPEN]"; the dates, description
   * and parent group id are left out.
   */
  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder();
    sb.append("StagingRepository");
    sb.append(" [id=").append(id);
    sb.append(", state=").append(state);
    sb.append("]");
    return sb.toString();
  }
}
