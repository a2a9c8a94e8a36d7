/*
 * Runs a Spring Batch job named migrate against the database at the JDBC URL given on the command
 * line. main places the arguments first among the property sources, registers Migrator and
 * refreshes the context, then launches the job with parameters read from the Environment. Every
 * bean works over one DriverManagerDataSource, which is shared by the job repository, the
 * transaction manager and the step's JdbcTemplate. The repository bean creates the Spring Batch
 * schema in that database when it is missing, before building the repository. Parameter failures
 * are caught and printed; any other exception leaves main.
 */
package examples;

import javax.sql.DataSource;

import com.telralix.nexus.db.migrator.validator.ReplaceH2DatabaseValidator;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.support.TaskExecutorJobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.env.SimpleCommandLinePropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.support.JdbcTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Plays the database migrator (008): a Spring context whose Spring Batch job {@code migrate} checks its parameters
 * with {@link ReplaceH2DatabaseValidator} against the target database, then stands in for the migration by
 * re-creating table MIGRATED_DATA there. The job repository lives in the target, so a new target holds only its
 * tables. Command line: {@code --url=<JDBC URL of the H2 target> --migration_type=<h2|postgres_to_h2|postgres|..>
 * [--force=true]}. Prints {@code status <BatchStatus>} or {@code refused: <message>}.
 */
public class MigratorExample {

  public static void main(String[] args) throws Exception {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
      // addFirst lets the command-line values take precedence over every other property source.
      context.getEnvironment().getPropertySources().addFirst(new SimpleCommandLinePropertySource(args));
      context.register(Migrator.class);
      context.refresh();

      Environment environment = context.getEnvironment();
      // getRequiredProperty throws IllegalStateException when --migration_type is missing; force
      // defaults to "false".
      JobParameters parameters = new JobParametersBuilder()
          .addString("migration_type", environment.getRequiredProperty("migration_type"))
          .addString("force", environment.getProperty("force", "false"))
          .addLong("run.time", System.currentTimeMillis())
          .toJobParameters();
      try {
        // The launcher runs the job's validator on these parameters before executing, and a
        // refusal arrives here as JobParametersInvalidException.
        JobExecution execution = context.getBean(JobLauncher.class).run(context.getBean(Job.class), parameters);
        System.out.println("status " + execution.getStatus());
      }
      catch (JobParametersInvalidException e) {
        System.out.println("refused: " + e.getMessage());
      }
    }
  }

  @Configuration
  static class Migrator {

    @Bean
    DataSource dataSource(Environment environment) {
      // DriverManagerDataSource opens a new connection for each request instead of pooling
      // connections.
      return new DriverManagerDataSource(environment.getRequiredProperty("url"));
    }

    @Bean
    JdbcTemplate destinationJdbcTemplate(DataSource dataSource) {
      return new JdbcTemplate(dataSource);
    }

    @Bean
    PlatformTransactionManager transactionManager(DataSource dataSource) {
      return new JdbcTransactionManager(dataSource);
    }

    @Bean
    JobRepository jobRepository(DataSource dataSource, JdbcTemplate destinationJdbcTemplate,
                                PlatformTransactionManager transactionManager) throws Exception {
      // The table name is compared in upper case, the form H2 uses for unquoted identifiers.
      // COUNT(*) always returns a row, so found is never null.
      Integer found = destinationJdbcTemplate.queryForObject(
          "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", Integer.class, "BATCH_JOB_INSTANCE");
      // With no BATCH_JOB_INSTANCE table, the H2 schema script shipped in the Spring Batch jar
      // creates the repository tables in the target.
      if (found == 0) {
        new ResourceDatabasePopulator(new ClassPathResource("org/springframework/batch/core/schema-h2.sql"))
            .execute(dataSource);
      }
      JobRepositoryFactoryBean factory = new JobRepositoryFactoryBean();
      factory.setDataSource(dataSource);
      factory.setTransactionManager(transactionManager);
      // afterPropertiesSet has to run before getObject so the factory can check its data source
      // and transaction manager and set itself up.
      factory.afterPropertiesSet();
      return factory.getObject();
    }

    @Bean
    ReplaceH2DatabaseValidator replaceH2DatabaseValidator() {
      return new ReplaceH2DatabaseValidator();
    }

    @Bean
    Job migrate(JobRepository jobRepository, PlatformTransactionManager transactionManager,
                ReplaceH2DatabaseValidator validator, JdbcTemplate destinationJdbcTemplate) {
      return new JobBuilder("migrate", jobRepository)
          .validator(validator)
          .start(new StepBuilder("migrateData", jobRepository)
              .tasklet((contribution, chunkContext) -> {
                // Dropping first lets a rerun against the same database recreate the table instead
                // of failing because it already exists.
                destinationJdbcTemplate.execute("DROP TABLE IF EXISTS MIGRATED_DATA");
                destinationJdbcTemplate.execute("CREATE TABLE MIGRATED_DATA (ID INT)");
                // FINISHED makes the tasklet run once per step execution.
                return RepeatStatus.FINISHED;
              }, transactionManager)
              .build())
          .build();
    }

    @Bean
    JobLauncher jobLauncher(JobRepository jobRepository) throws Exception {
      TaskExecutorJobLauncher launcher = new TaskExecutorJobLauncher();
      launcher.setJobRepository(jobRepository);
      // With no task executor set, the launcher runs the job synchronously, so run returns only
      // after the job ends and the printed status is final.
      launcher.afterPropertiesSet();
      return launcher;
    }
  }
}
