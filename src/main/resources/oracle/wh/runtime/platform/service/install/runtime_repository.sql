-- Runtime repository: tables, views, sequences and packages of the runtime platform.
-- Run statement by statement as the repository owner (RuntimeRepositoryInstaller).

-- Identifiers of catalog rows (user and client values, service nodes).
create sequence wb_rt_platform_catalog_seq start with 1 increment by 1;

-- Platform properties loaded from the service profiles (ServiceInstaller).
create table wb_rt_platform_properties
( property_path   varchar2(1000) not null primary key
, property_value  clob
);

-- Platform configuration: encrypted configuration value, mode and write counter.
create table wb_rt_platform_config
( value            varchar2(4000)
, enterprise_mode  number
, notm             number
, password         varchar2(4000)
);

-- Runtime service nodes, one per database instance; is_available is 1 while the
-- node's service runs.
create table wb_rt_service_nodes
( node_id           number not null primary key
, instance_number   number
, host              varchar2(255)
, port              varchar2(40)
, service_name      varchar2(255)
, server_side_home  varchar2(1000)
, runtime_version   varchar2(40)
, is_available      number default 0
);

-- Encrypted privileged store parameter values per user.
create table wb_rt_user_values
( user_value_id       number not null primary key
, store_parameter_id  number
, user_id             number
, parameter_value     varchar2(4000)
);

-- Encrypted privileged client values per user.
create table owb$client_values
( client_value_id  number not null primary key
, uoid             varchar2(255)
, user_id          number
, value            varchar2(4000)
);

-- Stores (locations) and their parameters.
create table wb_rt_stores
( store_id    number not null primary key
, store_uoid  varchar2(255) not null unique
, store_name  varchar2(255)
);

create table wb_rt_store_parameters
( store_parameter_id  number not null primary key
, store_id            number not null
, parameter_name      varchar2(255) not null
, parameter_value     varchar2(4000)
);

-- Object types and execution operators.
create table wb_rt_def_object_types
( object_type_id    number not null primary key
, object_type_name  varchar2(255)
);

create table wb_rt_def_execution_operators
( execution_operator_id  number not null primary key
, operator_name          varchar2(255)
);

create table wb_rt_def_system_parameters
( system_parameter_id  number not null primary key
, parameter_name       varchar2(255)
);

-- Deployed warehouse objects and their tasks.
create table wb_rt_warehouse_objects
( warehouse_object_id  number not null primary key
);

create table wb_rt_tasks
( task_id                         number not null primary key
, warehouse_object_id             number
, execution_store_uoid            varchar2(255)
, execution_operator_id           number
, execution_object_uoid           varchar2(255)
, execution_object_type_id        number
, execution_object_store_uoid     varchar2(255)
, execution_object_store_type_id  number
, task_name                       varchar2(255)
, task_input                      clob
);

-- Audit of deployments and executions.
create table wb_rt_audit_objects
( audit_object_id         number not null primary key
, audit_unit_id           number
, parent_audit_object_id  number
, object_uoid             varchar2(255)
, object_type_id          number
);

create table wb_rt_audit_tasks
( audit_task_id                   number not null primary key
, audit_object_id                 number
, execution_store_uoid            varchar2(255)
, execution_operator_id           number
, execution_object_uoid           varchar2(255)
, execution_object_type_id        number
, execution_object_store_uoid     varchar2(255)
, execution_object_store_type_id  number
, task_name                       varchar2(255)
, task_input                      clob
, creation_date                   date
, created_by                      varchar2(255)
);

create table wb_rt_audit_parameter_deflts
( audit_task_id        number not null
, system_parameter_id  number not null
, value                varchar2(4000)
);

-- Map executions and their status.
create table wb_rt_audit
( rte_id      number not null primary key
, rta_status  number
);

-- Table information of data profiling runs (updated in place by the profiler).
create table wb_rtv_dp_tableinfo
( invocation_uoid  varchar2(255)
, profiled         number
);

-- Views.
create or replace view wb_rtv_audit_tasks as select * from wb_rt_audit_tasks;

create or replace view wb_rtv_audit_objects as select * from wb_rt_audit_objects;

create or replace view wb_rtv_audit_parameter_deflts as select * from wb_rt_audit_parameter_deflts;

create or replace view wb_rtv_def_system_parameters as select * from wb_rt_def_system_parameters;

create or replace view cmpinstallation_v as
  select min(runtime_version) installedversion from wb_rt_service_nodes;

-- Service control: encryption of privileged values, service checks and start.
create or replace package wb_rt_service_control as
  function encrypt_to_hex(p_value varchar2, p_key varchar2) return varchar2
    as language java name 'oracle.wh.runtime.server.ServiceControl.encrypt_to_hex(java.lang.String, java.lang.String) return java.lang.String';
  function decrypt_from_hex(p_value varchar2, p_key varchar2) return varchar2
    as language java name 'oracle.wh.runtime.server.ServiceControl.decrypt_from_hex(java.lang.String, java.lang.String) return java.lang.String';
  function decrypt(p_value varchar2, p_key varchar2) return varchar2
    as language java name 'oracle.wh.runtime.server.ServiceControl.decrypt_from_hex(java.lang.String, java.lang.String) return java.lang.String';
  procedure reset_repository(p_node_id number)
    as language java name 'oracle.wh.runtime.server.ServiceControl.reset_repository(long)';
  procedure check_startup_script
    as language java name 'oracle.wh.runtime.server.ServiceDoctor.checkStartupScript()';
  procedure check_repos_connection
    as language java name 'oracle.wh.runtime.server.ServiceDoctor.checkReposConnection()';
  function exec_runtime_service(p_command varchar2, p_input varchar2) return number
    as language java name 'oracle.wh.runtime.server.Util.execRuntimeService(java.lang.String, java.lang.String) return int';
end wb_rt_service_control;
/

create or replace procedure service_available(p_available out number)
  as language java name 'oracle.wh.runtime.server.ServiceControl.service_available(int[])';
/

-- Keys, privileged values, platform configuration and server information.
create or replace package wb_rti_util as
  function get_user_value(p_store_parameter_id number, p_user_id number) return varchar2
    as language java name 'oracle.wh.runtime.server.KeyManagement.get_user_value(long, long) return java.lang.String';
  procedure set_user_value(p_store_parameter_id number, p_user_id number, p_value varchar2)
    as language java name 'oracle.wh.runtime.server.KeyManagement.set_user_value(long, long, java.lang.String)';
  function get_client_value(p_uoid varchar2, p_user_id number) return varchar2
    as language java name 'oracle.wh.runtime.server.KeyManagement.get_client_value(java.lang.String, long) return java.lang.String';
  procedure set_client_value(p_uoid varchar2, p_user_id number, p_value varchar2)
    as language java name 'oracle.wh.runtime.server.KeyManagement.set_client_value(java.lang.String, long, java.lang.String)';
  function get_platform_config return varchar2
    as language java name 'oracle.wh.runtime.server.KeyManagement.get_platform_config() return java.lang.String';
  procedure set_platform_config(p_value varchar2)
    as language java name 'oracle.wh.runtime.server.KeyManagement.set_platform_config(java.lang.String)';
  procedure set_key
    as language java name 'oracle.wh.runtime.server.KeyManagement.set_key()';
  function get_oracle_home return varchar2
    as language java name 'oracle.wh.runtime.server.Util.getOracleHome() return java.lang.String';
  function get_server_version return varchar2
    as language java name 'oracle.wh.runtime.server.Util.getServerVersion() return java.lang.String';
  function get_operating_system return varchar2
    as language java name 'oracle.wh.runtime.server.Util.getOperatingSystem() return java.lang.String';
  function execute_script(p_script clob) return number
    as language java name 'oracle.wh.runtime.server.script.ScriptProcessor.executeScript(oracle.sql.CLOB) return int';
end wb_rti_util;
/

-- Store parameters registered by the deployment adapters.
create or replace package wb_rt_store_registration as
  procedure register_store_parameter(p_store_id number, p_name varchar2, p_value varchar2)
    as language java name 'oracle.wh.runtime.server.StoreRegistration.register_store_parameter(long, java.lang.String, java.lang.String)';
end wb_rt_store_registration;
/

-- Runtime service (Service): the requests it serves and their audit. A task execution is a row
-- of wb_rt_audit_executions naming its operator, with its parameters in wb_rt_audit_parameters;
-- a deployment is a row of wb_rt_audit_deployments naming its adapter, with its objects and
-- scripts. audit_status: 15001 ready, 15005 running, 15002 done, 15004 failed; setting command
-- to 22002 aborts a request; stop_requested = 1 stops the node's service.
create sequence wb_rt_audit_seq start with 1000 increment by 1;

alter table wb_rt_service_nodes add stop_requested number default 0;

alter table wb_rt_stores add store_type_version varchar2(40);

alter table wb_rt_def_execution_operators add operator_class varchar2(255);

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (1, 'Shell', 'oracle.wh.runtime.platform.operator.shell.NativeShellOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (2, 'SQLPlus', 'oracle.wh.runtime.platform.operator.sqlplus.NativeSQLPlusOperator');

create table wb_rt_def_adapters
( adapter_name   varchar2(255) not null primary key
, adapter_class  varchar2(255) not null
);

-- Process flows deployed as concurrent-manager request sets of an applications database.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('AppsConcurrentManager', 'oracle.wh.runtime.platform.adapter.apps_cm.AppsCMDeploymentAdapter');

create table wb_rt_audit_executions
( audit_execution_id     number not null primary key
, execution_operator_id  number not null
, task_name              varchar2(255)
, task_input             clob
, object_id              number
, object_uoid            varchar2(255)
, object_name            varchar2(255)
, object_type_name       varchar2(255)
, object_store_uoid      varchar2(255)
, object_script          clob
, node_id                number
, command                number default 22001
, audit_status           number default 15001
, return_result          number
, return_code            number
, created_on             date default sysdate
, updated_on             date
);

create table wb_rt_audit_parameters
( audit_parameter_id  number default wb_rt_audit_seq.nextval not null
, audit_execution_id  number not null
, parameter_kind      varchar2(10) default 'SYSTEM'
, parameter_name      varchar2(255) not null
, parameter_mode      number default 3001
, parameter_type      number default 0
, input_value         varchar2(4000)
, output_value        varchar2(4000)
);

create table wb_rt_audit_deployments
( audit_deployment_id  number not null primary key
, adapter_name         varchar2(255) not null
, store_uoid           varchar2(255)
, operation            varchar2(30) default 'DEPLOY'
, node_id              number
, command              number default 22001
, audit_status         number default 15001
, upgrade_state        number
, created_on           date default sysdate
, updated_on           date
);

create table wb_rt_audit_deployed_objects
( audit_object_id         number not null primary key
, audit_deployment_id     number not null
, parent_audit_object_id  number
, position                number
, object_name             varchar2(255)
, object_uoid             varchar2(255)
, object_type_name        varchar2(255)
, impl_type_name          varchar2(255)
, final_status            number
);

create table wb_rt_audit_scripts
( audit_script_id      number not null primary key
, audit_deployment_id  number
, audit_object_id      number
, position             number
, script_name          varchar2(255)
, action               number default 6001
, script_kind          number
, script_text          clob
, impact_report        clob
, is_valid             number
, audit_status         number default 15001
);

create table wb_rt_audit_script_runs
( audit_script_id  number not null
, run_number       number not null
, audit_status     number
, started_on       date
, ended_on         date
);

create table wb_rt_audit_messages
( audit_id      number not null
, severity      number
, message_text  varchar2(4000)
, created_on    date
);

create table wb_rt_audit_files
( audit_id   number not null
, file_name  varchar2(255)
, file_kind  number
, file_text  clob
);

create table wb_rt_context_attributes
( attribute_name  varchar2(1000) not null primary key
, text_value      clob
, binary_value    blob
);

-- Repository assistant: the languages of the repository; is_base is 'Y' for its base language.
create table wb_rt_languages
( language_name  varchar2(40) not null primary key
, is_base        char(1) default 'N' not null
);

-- Upgrade assistant: the type of each store (location): Oracle Database, Oracle Workflow or
-- another; the upgrade assistant lists the stores by type and registered version.
alter table wb_rt_stores add store_type varchar2(40);

-- Database object deployment: the adapters for database schemas and for the runtime platform's
-- own objects (control files, ABAP programs), the objects the platform keeps, and what a target
-- schema asks the repository (whether it is a repository, its owning platform, its set-up).
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('Oracle Database', 'oracle.wh.runtime.platform.adapter.odb.OdbDeploymentAdapter');

insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('Runtime Platform', 'oracle.wh.runtime.platform.adapter.rtp.NativeDeploymentAdapter');

create table wb_rt_platform_objects
( object_uoid       varchar2(255) not null
, object_type_name  varchar2(255) not null
, object_text       clob
, deployed_on       date
, primary key (object_uoid, object_type_name)
);

create or replace function wb_rt_is_platform_repository return number
  as language java name 'oracle.wh.runtime.server.TargetSchemaObjects.is_platform_repository() return int';
/

create or replace function wb_rt_platform_repository return varchar2
  as language java name 'oracle.wh.runtime.server.TargetSchemaObjects.platform_repository() return java.lang.String';
/

create or replace package wb_rt_target_schema_objs as
  procedure create_objs(p_platform varchar2)
    as language java name 'oracle.wh.runtime.server.TargetSchemaObjects.create_objs(java.lang.String)';
end wb_rt_target_schema_objs;
/
-- PL/SQL, data auditor, change-data-capture, trickle-feed and data-profiling operators.
insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (40, 'PLSQL', 'oracle.wh.runtime.platform.operator.plsql.NativePLSQLOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (41, 'DataAuditor', 'oracle.wh.runtime.platform.operator.data_auditor.NativeDataAuditorOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (42, 'PLSQLProcedure', 'oracle.wh.runtime.platform.operator.plsql_procedure.NativePLSQLProcedureOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (43, 'PLSQLFunction', 'oracle.wh.runtime.platform.operator.plsql_function.NativePLSQLFunctionOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (44, 'ChangeSet', 'oracle.wh.runtime.platform.operator.cdc.CDCChangeSetOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (45, 'StreamsCapture', 'oracle.wh.runtime.platform.operator.cdc.CDCStreamsCaptureOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (46, 'TrickleFeed', 'oracle.wh.runtime.platform.operator.trickle_feed.TrickleFeedOperator');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  values (47, 'DataProfile', 'oracle.wh.runtime.platform.operator.data_profile.NativeDataProfileOperator');

-- The environment of a mapping: a table of name/value records handed to its main function.
create or replace package wb_rt_mapaudit as
  type wb_rt_name_value is record (param_name varchar2(255), param_value varchar2(4000));
  type wb_rt_name_values is table of wb_rt_name_value index by binary_integer;
end wb_rt_mapaudit;
/

-- The value of a task's parameter, by its audit parameter id.
create or replace package wb_rt_task_variable as
  function get_value(p_audit_parameter_id number) return varchar2
    as language java name 'oracle.wh.runtime.server.TaskVariable.get_value(long) return java.lang.String';
end wb_rt_task_variable;
/

-- Trickle-feed maps: the apply process each map runs in and whether it is executing.
create table wb_rt_tf_apply_processes
( apply_name  varchar2(255) not null primary key
, map_name    varchar2(255)
, status      varchar2(30)
);

create or replace package wb_rt_tf_map_operations as
  function get_status(p_apply_name varchar2) return varchar2
    as language java name 'oracle.wh.runtime.server.TrickleFeedMaps.get_status(java.lang.String) return java.lang.String';
  function start_map(p_apply_name varchar2, p_map_name varchar2) return number
    as language java name 'oracle.wh.runtime.server.TrickleFeedMaps.start_map(java.lang.String, java.lang.String) return int';
  function stop_map(p_apply_name varchar2) return number
    as language java name 'oracle.wh.runtime.server.TrickleFeedMaps.stop_map(java.lang.String) return int';
end wb_rt_tf_map_operations;
/

-- Data profiling: each profiled table of a profile run (profiled: 0 to do, 1 to profile again
-- after a failure, 2 done), the business rules checked on it, and the results of its analyses.
alter table wb_rtv_dp_tableinfo add prf_id number;

alter table wb_rtv_dp_tableinfo add tab_id number;

alter table wb_rtv_dp_tableinfo add table_name varchar2(255);

alter table wb_rtv_dp_tableinfo add load_data number default 1;

alter table wb_rtv_dp_tableinfo add profile_mask number default 51;

alter table wb_rtv_dp_tableinfo add fk_reprofile number default 0;

create table wb_rt_dp_rules
( invocation_uoid  varchar2(255)
, tab_id           number
, rule_name        varchar2(255)
, rule_condition   varchar2(4000)
);

create table wb_rt_dp_results
( prf_id        number
, tab_id        number
, analysis      varchar2(30)
, column_name   varchar2(255)
, result_name   varchar2(255)
, result_value  varchar2(4000)
);

create or replace package wb_rt_profile_service as
  procedure doLoadingOperations(p_profile_uoid varchar2, p_prf_id number, p_tab_id number)
    as language java name 'oracle.wh.runtime.server.ProfileService.doLoadingOperations(java.lang.String, int, int)';
  procedure analyzePatterns(p_prf_id number, p_tab_id number)
    as language java name 'oracle.wh.runtime.server.ProfileService.analyzePatterns(int, int)';
  procedure analyzeDomains(p_prf_id number, p_tab_id number)
    as language java name 'oracle.wh.runtime.server.ProfileService.analyzeDomains(int, int)';
  procedure analyzeStructure(p_prf_id number, p_tab_id number)
    as language java name 'oracle.wh.runtime.server.ProfileService.analyzeStructure(int, int)';
  procedure analyzeBusinessRules(p_profile_uoid varchar2, p_tab_id number, p_audit_id number)
    as language java name 'oracle.wh.runtime.server.ProfileService.analyzeBusinessRules(java.lang.String, int, long)';
end wb_rt_profile_service;
/

create or replace package wb_rt_transaction_handler as
  procedure configurereprofile(p_reprofile number)
    as language java name 'oracle.wh.runtime.server.ProfileService.configurereprofile(int)';
  procedure doRollback(p_prf_id number, p_tab_id number, p_steps number, p_level number)
    as language java name 'oracle.wh.runtime.server.ProfileService.doRollback(int, int, int, int)';
end wb_rt_transaction_handler;
/

-- Mappings and profiles run in target schemas, where these packages read and write the
-- repository's rows.
create or replace public synonym wb_rt_audit_parameters for wb_rt_audit_parameters;

create or replace public synonym wb_rt_tf_apply_processes for wb_rt_tf_apply_processes;

create or replace public synonym wb_rtv_dp_tableinfo for wb_rtv_dp_tableinfo;

create or replace public synonym wb_rt_dp_rules for wb_rt_dp_rules;

create or replace public synonym wb_rt_dp_results for wb_rt_dp_results;

-- Change-management upgrade of a database schema: a deployment queued with operation PREPARE
-- makes the upgrade plan and its script, then the same deployment queued again with DEPLOY runs
-- it, UNDO reverses it, FINALIZE makes it final, UNPREPARE drops the prepared plan. The
-- change-management repository is the schema of the runtime repository's owner.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('Oracle Database Upgrade', 'oracle.wh.runtime.platform.adapter.odb.OdbCMUpgradeAdapter');

-- BI Beans presentations (BIBeansDeploymentAdapter): each script is a Presentation XML bound in
-- the BI catalog of the location's schema.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('BIBeans', 'oracle.wh.runtime.platform.adapter.bibeans.BIBeansDeploymentAdapter');

-- Discoverer end user layers: each script is a fragment of an EEX export imported into the EUL
-- of the location's user, at once (Discoverer) or as an upgrade, prepare then deploy
-- (DiscovererUpgrade); database links among the objects are created in that user's schema.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('Discoverer', 'oracle.wh.runtime.platform.adapter.disco.DiscoDeploymentAdapter');
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('DiscovererUpgrade', 'oracle.wh.runtime.platform.adapter.disco.DiscoUpgradeAdapter');
-- Loader operators (SQL*Loader, natively or through Enterprise Manager, and SAP): the code
-- generated for a deployed map (its control file or ABAP report), the map's audit row written from
-- the SQL*Loader log with its rejected records, and the store (location) a task executes on.
alter table wb_rt_warehouse_objects add object_uoid varchar2(255);

alter table wb_rt_warehouse_objects add object_type_name varchar2(255);

alter table wb_rt_warehouse_objects add generated_script clob;

alter table wb_rt_audit add rta_lob_name varchar2(255);

alter table wb_rt_audit add rta_lob_uoid varchar2(255);

alter table wb_rt_audit add rta_purge_group varchar2(255);

alter table wb_rt_audit add rta_select number;

alter table wb_rt_audit add rta_insert number;

alter table wb_rt_audit add rta_discard number;

alter table wb_rt_audit add rta_errors number;

alter table wb_rt_audit add rta_result varchar2(30);

create table wb_rt_errors
( rta_id           number not null
, rte_rowkey       number
, rte_dest_table   varchar2(255)
, rte_dest_column  varchar2(255)
, rte_sqlerrm      varchar2(4000)
);

alter table wb_rt_audit_executions add execution_store_uoid varchar2(255);

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  select nvl(max(execution_operator_id), 0) + 1, 'SQLLoader', 'oracle.wh.runtime.platform.operator.sql_loader.NativeSQLLoaderOperator'
  from wb_rt_def_execution_operators;

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  select nvl(max(execution_operator_id), 0) + 1, 'OemSQLLoader', 'oracle.wh.runtime.platform.adapter.oem.operator.OemExecutionOperator'
  from wb_rt_def_execution_operators;

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  select nvl(max(execution_operator_id), 0) + 1, 'SAP', 'oracle.wh.runtime.platform.operator.sap.NativeSAPOperator'
  from wb_rt_def_execution_operators;

-- Oracle Workflow deployment (process flows): the adapter the requests name, and the package that
-- each deployed item type's synonym in the Workflow schema points at.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('OracleWorkflow', 'oracle.wh.runtime.platform.adapter.owf.OWADeploymentAdapter');

create or replace package wb_rti_workflow_util as
  procedure initialize
    as language java name 'oracle.wh.runtime.platform.adapter.owf.WorkflowUtil.initialize()';
  function run_task(p_job_task_name varchar2, p_job_location varchar2, p_task_name varchar2, p_location varchar2)
    return number
    as language java name 'oracle.wh.runtime.server.ScheduledTaskRunner.run_task(java.lang.String, java.lang.String, java.lang.String, java.lang.String) return int';
end wb_rti_workflow_util;
/

-- Scheduled jobs: a schedule deployed as a database scheduler job (DBMSScheduler), as a
-- concurrent program of an applications database (AppsCMScheduler) or with its synonym, version
-- function and runner only (Scheduler); the operator submits a deployed concurrent program and
-- waits for its request. Each runner procedure calls wb_rti_workflow_util.run_task.
insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('Scheduler', 'oracle.wh.runtime.platform.adapter.scheduler.SchedulerDeploymentAdapter');

insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('DBMSScheduler', 'oracle.wh.runtime.platform.adapter.dbms_scheduler.DBMSSchedulerDeploymentAdapter');

insert into wb_rt_def_adapters (adapter_name, adapter_class)
  values ('AppsCMScheduler', 'oracle.wh.runtime.platform.adapter.apps_cm_scheduler.AppsCMSchedulerDeploymentAdapter');

insert into wb_rt_def_execution_operators (execution_operator_id, operator_name, operator_class)
  select nvl(max(execution_operator_id), 0) + 1, 'AppsCMScheduler', 'oracle.wh.runtime.platform.operator.apps_cm_scheduler.AppsCMSchedulerOperator'
  from wb_rt_def_execution_operators;
