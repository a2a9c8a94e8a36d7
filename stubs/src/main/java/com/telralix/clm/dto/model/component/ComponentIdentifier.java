// Stand-in for the IQ client library: a component's format and coordinates (a value).
package com.telralix.clm.dto.model.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ComponentIdentifier
{
  private final String format;

  private final Map<String, String> coordinates;

  public ComponentIdentifier(final String format, final Map<String, String> coordinates) {
    this.format = format;
    this.coordinates = coordinates == null ? new LinkedHashMap<>() : new LinkedHashMap<>(coordinates);
  }

  public void ensureComplete() throws InvalidComponentIdentifierException {
    if (coordinates.isEmpty() || !coordinates.containsKey("version")) {
      throw new InvalidComponentIdentifierException("Incomplete coordinates " + coordinates + " of format " + format);
    }
    for (Map.Entry<String, String> entry : coordinates.entrySet()) {
      if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
        throw new InvalidComponentIdentifierException("Blank coordinate " + entry.getKey() + " of format " + format);
      }
    }
  }

  public Map<String, String> getCoordinates() {
    return coordinates;
  }

  public String get(final String key) {
    return coordinates.get(key);
  }

  public ComponentIdentifier createAlternativeVersion(final String version) {
    ComponentIdentifier alternative = new ComponentIdentifier(format, coordinates);
    alternative.coordinates.put("version", version);
    return alternative;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof ComponentIdentifier && Objects.equals(((ComponentIdentifier) o).format, format)
        && ((ComponentIdentifier) o).coordinates.equals(coordinates);
  }

  @Override
  public int hashCode() {
    return Objects.hash(format, coordinates);
  }

  @Override
  public String toString() {
    return format + coordinates;
  }
}
