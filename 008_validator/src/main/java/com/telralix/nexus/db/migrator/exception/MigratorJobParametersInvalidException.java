package com.telralix.nexus.db.migrator.exception;

import org.springframework.batch.core.JobParametersInvalidException;

/**
 * Thrown when the migrator's job parameters don't allow the run.
 */
public class MigratorJobParametersInvalidException extends JobParametersInvalidException {

  public MigratorJobParametersInvalidException(String message) {
    super(message);
  }
}
