package com.telralix.nexus.db.migrator.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;

/**
 * Conversions of Spring Batch job parameters.
 */
public final class ConvertUtils {

  private ConvertUtils() {
  }

  /**
   * Maps the parameters by name, in their order. Each one keeps its value, type and identifying flag,
   * and its string form is its value alone.
   */
  public static Map<String, JobParameter> convertJobParametersToMap(JobParameters jobParameters) {
    Map<String, JobParameter> parameters = new LinkedHashMap<>();
    jobParameters.getParameters().forEach((name, parameter) -> parameters.put(name, copy(parameter)));
    return parameters;
  }

  private static <T> JobParameter<T> copy(JobParameter<T> parameter) {
    return new JobParameter<T>(parameter.getValue(), parameter.getType(), parameter.isIdentifying()) {
      @Override
      public String toString() {
        return String.valueOf(getValue());
      }
    };
  }
}
