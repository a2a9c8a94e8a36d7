/*
 * Tests that convertJobParametersToMap keeps each parameter's order, value, type and identifying
 * flag, and that each copied parameter's toString prints only its value.
 */
package com.telralix.nexus.db.migrator.utils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

public class ConvertUtilsTest {

  @Test
  public void keepsOrderValueTypeAndFlagAndPrintsTheValue() {
    // Three parameters cover an identifying string, a non-identifying string set by the third
    // argument, and a Long.
    JobParameters jobParameters = new JobParametersBuilder()
        .addString("migration_type", "h2")
        .addString("force", "true", false)
        .addLong("run.time", 42L)
        .toJobParameters();

    Map<String, JobParameter> parameters = ConvertUtils.convertJobParametersToMap(jobParameters);

    // Both key sets are compared as lists, so the LinkedHashMap inside ConvertUtils must keep the
    // builder's order.
    assertEquals(List.copyOf(jobParameters.getParameters().keySet()), List.copyOf(parameters.keySet()));
    assertEquals("h2", parameters.get("migration_type").toString());
    assertEquals("true", parameters.get("force").toString());
    assertFalse(parameters.get("force").isIdentifying());
    // The Long 42 prints as just "42", with no type or flag text.
    assertEquals("42", parameters.get("run.time").toString());
    assertEquals(42L, parameters.get("run.time").getValue());
    assertEquals(Long.class, parameters.get("run.time").getType());
  }
}
