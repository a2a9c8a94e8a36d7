/*
 * Tag list body that holds a repository name and its tags. The tags start as an empty list, and
 * unknown JSON fields are skipped when reading.
 */
package org.sonatype.nexus.repository.docker.internal;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registry v2 tag list: {@code {"name":...,"tags":[...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class V2TagListResult
{
  private String name;

  private List<String> tags = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(final List<String> tags) {
    this.tags = tags;
  }
}
