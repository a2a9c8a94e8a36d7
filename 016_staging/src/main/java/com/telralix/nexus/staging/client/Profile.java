package com.telralix.nexus.staging.client;

/**
 * A staging profile, known by its id and its name.
 */
public class Profile
{
  private final String id;
  
  private final String name;
  
  public Profile(final String id, final String name) {
    this.id = id;
    this.name = name;
  }
  
  public String getId() {
    return id;
  }
  
  public String getName() {
    return name;
  }
}
