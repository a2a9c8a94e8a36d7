/*
 * Stops a migration job from writing over an existing H2 target unless the force parameter is
 * true. validate reads migration_type from the job parameters, and for H2 targets it counts the
 * tables in the destination's PUBLIC schema through the injected JdbcTemplate. setDestJdbc must
 * have run before validate is called.
 */
package com.telralix.nexus.db.migrator.validator;

import com.telralix.nexus.db.migrator.exception.MigratorJobParametersInvalidException;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.telralix.nexus.db.migrator.utils.ConvertUtils.convertJobParametersToMap;
import static java.lang.Boolean.TRUE;

/**
 * Validates if database is overwritten.
 */
@Slf4j
public class ReplaceH2DatabaseValidator implements JobParametersValidator {

  public static final String ERROR_MESSAGE = "H2 database exists in target directory. " +
                                             "If you want to replace it, you have to rerun migration with '--force=true' flag.";
  public static final String SHOW_TABLES = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'";
  /**
   * Only this exact count marks the target as new: 6 passes, while 0 or 7 both count as an
   * existing database.
   */
  public static final int BATCH_TABLES_COUNT = 6;

  private JdbcTemplate destJdbc;

  @Override
  public void validate(JobParameters jobParameters) throws JobParametersInvalidException {
    Map<String, JobParameter> parameters = convertJobParametersToMap(jobParameters);
    String migrationType = parameters.get("migration_type").toString();

    if (isH2Migration(migrationType) && !isNewH2Db()) {
      JobParameter forceParam = parameters.get("force");
      // The check compares string forms, so only a value that renders as "true" allows
      // replacement; "TRUE" or "yes" fail.
      if (!forceParam.toString().equals(TRUE.toString())) {
        throw new MigratorJobParametersInvalidException(ERROR_MESSAGE);
      } else {
        log.info("H2 database exists in target directory and will be replaced");
      }
    }
  }

  private boolean isH2Migration(String migrationType) {
    // Other migration types skip the check and never query the destination.
    return "h2".equals(migrationType) || "postgres_to_h2".equals(migrationType);
  }

  private boolean isNewH2Db() {
    Integer count = destJdbc.queryForObject(SHOW_TABLES, Integer.class);
    // Objects.equals accepts a null count, which then reads as not new.
    return Objects.equals(count, BATCH_TABLES_COUNT);
  }

  @Autowired
  @Qualifier("destinationJdbcTemplate")
  public void setDestJdbc(JdbcTemplate destJdbc) {
    this.destJdbc = destJdbc;
  }
}
