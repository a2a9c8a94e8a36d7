/*
 * Tests ReplaceH2DatabaseValidator against a fresh in-memory H2 database for each test. The number
 * of tables in the database decides whether an H2 target counts as new or existing. Refusals must
 * be MigratorJobParametersInvalidException with the validator's exact error message.
 */
package com.telralix.nexus.db.migrator.validator;

import com.telralix.nexus.db.migrator.exception.MigratorJobParametersInvalidException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ReplaceH2DatabaseValidatorTest {

  /**
   * A static counter, so each setUp opens a new database (target0, target1, and so on) instead of
   * reusing the previous test's tables.
   */
  private static int databases;

  private JdbcTemplate jdbc;

  private ReplaceH2DatabaseValidator validator;

  @BeforeEach
  public void setUp() {
    JdbcDataSource dataSource = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between JdbcTemplate calls, so the
    // tables made by tables() are still there when validate runs.
    dataSource.setURL("jdbc:h2:mem:target" + databases++ + ";DB_CLOSE_DELAY=-1");
    jdbc = new JdbcTemplate(dataSource);
    validator = new ReplaceH2DatabaseValidator();
    validator.setDestJdbc(jdbc);
  }

  /**
   * Creates tables T0 up to T(count-1).
   */
  private void tables(int count) {
    for (int i = 0; i < count; i++) {
      jdbc.execute("CREATE TABLE T" + i + " (ID INT)");
    }
  }

  private static JobParameters parameters(String migrationType, String force) {
    return new JobParametersBuilder()
        .addString("migration_type", migrationType)
        .addString("force", force)
        .toJobParameters();
  }

  private void assertRefused(JobParameters parameters) {
    MigratorJobParametersInvalidException e =
        assertThrows(MigratorJobParametersInvalidException.class, () -> validator.validate(parameters));
    assertEquals(ReplaceH2DatabaseValidator.ERROR_MESSAGE, e.getMessage());
  }

  @Test
  public void newH2TargetPasses() {
    // Exactly BATCH_TABLES_COUNT tables counts as a new target, so the migration passes without
    // force.
    tables(ReplaceH2DatabaseValidator.BATCH_TABLES_COUNT);

    assertDoesNotThrow(() -> validator.validate(parameters("h2", "false")));
  }

  @Test
  public void existingH2TargetNeedsForce() {
    // One table more than BATCH_TABLES_COUNT makes the target count as existing.
    tables(ReplaceH2DatabaseValidator.BATCH_TABLES_COUNT + 1);

    assertRefused(parameters("h2", "false"));
    // Both "h2" and "postgres_to_h2" are H2 targets and are refused without force.
    assertRefused(parameters("postgres_to_h2", "false"));
    assertDoesNotThrow(() -> validator.validate(parameters("h2", "true")));
    // "postgres" is not an H2 target, so it passes without force despite the extra tables.
    assertDoesNotThrow(() -> validator.validate(parameters("postgres", "false")));
  }

  @Test
  public void emptyTargetCountsAsExisting() {
    // A database with no tables at all is refused just like one with extra tables.
    assertRefused(parameters("h2", "false"));
  }
}
