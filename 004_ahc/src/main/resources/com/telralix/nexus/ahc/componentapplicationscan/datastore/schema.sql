CREATE TABLE IF NOT EXISTS component_application_scan (
  repository_id VARCHAR(64) NOT NULL,
  namespace VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  last_scan_id VARCHAR(255),
  application_public_id VARCHAR(255) NOT NULL,
  stage_type_id VARCHAR(64) NOT NULL,
  component_last_evaluated_version VARCHAR(255),
  scan_target_regex VARCHAR(1024),
  scan_trigger_regexes VARCHAR(4000),
  evaluation_delay INT,
  PRIMARY KEY (repository_id, namespace, name)
);
CREATE TABLE IF NOT EXISTS component_application_scan_schedule (
  repository_id VARCHAR(64) NOT NULL,
  namespace VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  version VARCHAR(255) NOT NULL,
  scan_scheduled_time TIMESTAMP NOT NULL,
  scan_started_time TIMESTAMP,
  PRIMARY KEY (repository_id, namespace, name, version)
);
