-- Stand-in for the foundation (FND) tables of an applications database, created in the schema of
-- the applications user by standin.apps.ConcurrentManager: applications, responsibilities, users,
-- languages, executables, concurrent programs and their parameters, request sets with their
-- stages, programs and arguments, and concurrent requests. Each statement ends with a semicolon at
-- the end of a line.
CREATE SEQUENCE IF NOT EXISTS fnd_s START WITH 1000;
CREATE TABLE IF NOT EXISTS fnd_application(application_id NUMBER PRIMARY KEY, application_short_name VARCHAR2(50) UNIQUE,
  application_name VARCHAR2(240));
CREATE TABLE IF NOT EXISTS fnd_responsibility(responsibility_id NUMBER PRIMARY KEY, application_id NUMBER,
  responsibility_key VARCHAR2(30), responsibility_name VARCHAR2(100));
CREATE TABLE IF NOT EXISTS fnd_user(user_id NUMBER PRIMARY KEY, user_name VARCHAR2(100) UNIQUE);
CREATE TABLE IF NOT EXISTS fnd_user_resp_groups(user_id NUMBER, responsibility_id NUMBER, responsibility_application_id NUMBER);
CREATE TABLE IF NOT EXISTS fnd_languages(language_code VARCHAR2(4) PRIMARY KEY, installed_flag VARCHAR2(1));
CREATE TABLE IF NOT EXISTS fnd_executables(executable_id NUMBER PRIMARY KEY, application_id NUMBER, executable_name VARCHAR2(30),
  user_executable_name VARCHAR2(240), description VARCHAR2(240), execution_method_code VARCHAR2(30),
  execution_file_name VARCHAR2(61));
CREATE TABLE IF NOT EXISTS fnd_concurrent_programs(concurrent_program_id NUMBER PRIMARY KEY, application_id NUMBER,
  concurrent_program_name VARCHAR2(30), user_concurrent_program_name VARCHAR2(240), description VARCHAR2(240),
  executable_id NUMBER, enabled_flag VARCHAR2(1));
CREATE TABLE IF NOT EXISTS fnd_concurrent_program_params(concurrent_program_id NUMBER, column_seq_num NUMBER,
  end_user_column_name VARCHAR2(30), application_column_name VARCHAR2(30), description VARCHAR2(240), enabled_flag VARCHAR2(1),
  flex_value_set_name VARCHAR2(60), default_type VARCHAR2(30), default_value VARCHAR2(2000), display_size NUMBER,
  description_size NUMBER, concatenated_description_size NUMBER, prompt VARCHAR2(45));
CREATE TABLE IF NOT EXISTS fnd_request_sets(request_set_id NUMBER PRIMARY KEY, application_id NUMBER,
  request_set_name VARCHAR2(30), user_request_set_name VARCHAR2(240), description VARCHAR2(240), owner VARCHAR2(100),
  start_date_active DATE, end_date_active DATE, print_together_flag VARCHAR2(1), allow_constraints_flag VARCHAR2(1),
  language VARCHAR2(4));
CREATE TABLE IF NOT EXISTS fnd_request_set_stages(request_set_stage_id NUMBER PRIMARY KEY, request_set_id NUMBER,
  stage_name VARCHAR2(30), user_stage_name VARCHAR2(240), description VARCHAR2(240), display_sequence NUMBER,
  function_short_name VARCHAR2(30), critical VARCHAR2(1), allow_constraints_flag VARCHAR2(1), start_stage VARCHAR2(1),
  success_link NUMBER, warning_link NUMBER, error_link NUMBER);
CREATE TABLE IF NOT EXISTS fnd_request_set_programs(request_set_program_id NUMBER PRIMARY KEY, request_set_id NUMBER,
  request_set_stage_id NUMBER, concurrent_program_id NUMBER, sequence NUMBER, critical VARCHAR2(1));
CREATE TABLE IF NOT EXISTS fnd_request_set_program_args(request_set_program_id NUMBER, application_column_name VARCHAR2(30),
  display_flag VARCHAR2(1), modify_flag VARCHAR2(1), shared_parameter_name VARCHAR2(30), default_type VARCHAR2(30),
  default_value VARCHAR2(2000));
CREATE TABLE IF NOT EXISTS fnd_concurrent_requests(request_id NUMBER PRIMARY KEY, parent_request_id NUMBER,
  phase_code VARCHAR2(1), status_code VARCHAR2(1), completion_code VARCHAR2(240), completion_text VARCHAR2(240),
  description VARCHAR2(240), concurrent_program_id NUMBER, request_set_id NUMBER, request_set_stage_id NUMBER,
  requested_by NUMBER, responsibility_id NUMBER, request_date TIMESTAMP, actual_start_date TIMESTAMP,
  actual_completion_date TIMESTAMP, resubmit_end_date TIMESTAMP,
  requested_start_date TIMESTAMP, resubmit_interval NUMBER, resubmit_interval_unit_code VARCHAR2(30),
  resubmit_interval_type_code VARCHAR2(30));
CREATE TABLE IF NOT EXISTS fnd_conc_request_arguments(request_id NUMBER, request_set_stage_id NUMBER, argument_number NUMBER, argument_value VARCHAR2(2000));
MERGE INTO fnd_application KEY(application_id) VALUES(0, 'FND', 'Application Object Library');
MERGE INTO fnd_responsibility KEY(responsibility_id) VALUES(20420, 0, 'SYSTEM_ADMINISTRATOR', 'System Administrator');
MERGE INTO fnd_user KEY(user_id) VALUES(0, 'SYSADMIN');
MERGE INTO fnd_user_resp_groups KEY(user_id, responsibility_id) VALUES(0, 20420, 0);
MERGE INTO fnd_languages KEY(language_code) VALUES('US', 'B');
