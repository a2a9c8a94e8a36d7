// Stand-in for the repository-manager core: reads and validates configuration sections into typed objects.
package org.sonatype.nexus.repository.config;

import java.lang.reflect.Field;
import java.util.Map;

import javax.validation.constraints.NotNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.sonatype.nexus.repository.FacetSupport;

public class ConfigurationFacet
    extends FacetSupport
{
  private final ObjectMapper mapper = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  public void validateSection(final Configuration configuration, final String section, final Class<?> type) {
    Object value = readSection(configuration, section, type);
    if (value == null) {
      throw new IllegalArgumentException("Missing configuration section: " + section);
    }
    // Only @NotNull on fields this type itself declares is checked; the host's validation applies
    // every Bean Validation constraint.
    for (Field field : type.getDeclaredFields()) {
      if (field.isAnnotationPresent(NotNull.class)) {
        field.setAccessible(true);
        try {
          if (field.get(value) == null) {
            throw new IllegalArgumentException(section + "." + field.getName() + " must not be null");
          }
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  public <T> T readSection(final Configuration configuration, final String section, final Class<T> type) {
    Map<String, Object> values = configuration.getAttributes().get(section);
    return values == null ? null : mapper.convertValue(values, type);
  }
}
