-- Stand-in for the Oracle Workflow schema: the tables and views of workflow definitions that the
-- WF_LOAD stand-in (standin.plsql.WfLoad) loads and the process flow deployment reads, the
-- Workflow version and the installed language. Run it as the Workflow schema's owner, e.g.
--   sqlplus owf_mgr/owf_mgr@ORCL @stubs/resources/standin/workflow/wf_install.sql
create table wf_item_types
( name              varchar2(8) not null primary key
, display_name      varchar2(80)
, description       varchar2(240)
, wf_selector       varchar2(240)
, persistence_type  varchar2(8)
, persistence_days  number
);

create table wf_item_attributes
( item_type       varchar2(8) not null
, name            varchar2(30) not null
, sequence        number
, type            varchar2(8)
, subtype         varchar2(8)
, format          varchar2(240)
, text_default    varchar2(4000)
, number_default  number
, display_name    varchar2(80)
, description     varchar2(240)
, primary key (item_type, name)
);

create table wf_activities
( item_type        varchar2(8) not null
, name             varchar2(30) not null
, version          number not null
, type             varchar2(8)
, rerun            varchar2(8)
, expand_role      varchar2(1)
, function         varchar2(240)
, function_type    varchar2(30)
, result_type      varchar2(30)
, cost             number
, icon_name        varchar2(30)
, message          varchar2(30)
, error_process    varchar2(30)
, error_item_type  varchar2(8)
, runnable_flag    varchar2(1)
, begin_date       date
, end_date         date
, display_name     varchar2(80)
, description      varchar2(240)
, primary key (item_type, name, version)
);

create table wf_activity_attributes
( activity_item_type  varchar2(8) not null
, activity_name       varchar2(30) not null
, activity_version    number not null
, name                varchar2(30) not null
, sequence            number
, type                varchar2(8)
, subtype             varchar2(8)
, format              varchar2(240)
, value_type          varchar2(8)
, text_default        varchar2(4000)
, number_default      number
, display_name        varchar2(80)
, description         varchar2(240)
, primary key (activity_item_type, activity_name, activity_version, name)
);

create table wf_messages
( type              varchar2(8) not null
, name              varchar2(30) not null
, display_name      varchar2(80)
, description       varchar2(240)
, subject           varchar2(240)
, body              varchar2(4000)
, html_body         varchar2(4000)
, default_priority  number
, primary key (type, name)
);

create table wf_message_attributes
( message_type    varchar2(8) not null
, message_name    varchar2(30) not null
, name            varchar2(30) not null
, sequence        number
, type            varchar2(8)
, subtype         varchar2(8)
, format          varchar2(240)
, value_type      varchar2(8)
, text_default    varchar2(4000)
, number_default  number
, display_name    varchar2(80)
, description     varchar2(240)
, primary key (message_type, message_name, name)
);

create table wf_lookup_types
( lookup_type   varchar2(30) not null primary key
, item_type     varchar2(8)
, display_name  varchar2(80)
, description   varchar2(240)
);

create table wf_lookups
( lookup_type  varchar2(30) not null
, lookup_code  varchar2(30) not null
, meaning      varchar2(80)
, description  varchar2(240)
, primary key (lookup_type, lookup_code)
);

create table wf_process_activities
( instance_id         number not null primary key
, process_item_type   varchar2(8)
, process_name        varchar2(30)
, process_version     number
, activity_item_type  varchar2(8)
, activity_name       varchar2(30)
, instance_label      varchar2(30)
, start_end           varchar2(8)
, default_result      varchar2(30)
, icon_geometry       varchar2(2000)
, perform_role        varchar2(320)
, perform_role_type   varchar2(8)
, user_comment        varchar2(4000)
);

create table wf_activity_attr_values
( process_activity_id  number not null
, name                 varchar2(30) not null
, value_type           varchar2(8)
, text_value           varchar2(4000)
, primary key (process_activity_id, name)
);

create table wf_activity_transitions
( from_process_activity  number not null
, result_code            varchar2(30) not null
, to_process_activity    number not null
, arrow_geometry         varchar2(2000)
);

create table wf_item_activity_statuses
( item_type         varchar2(8) not null
, item_key          varchar2(240) not null
, process_activity  number not null
, activity_status   varchar2(8)
);

create table wf_resources
( type      varchar2(8) not null
, name      varchar2(30) not null
, language  varchar2(30) not null
, text      varchar2(4000)
);

create table wf_languages
( code            varchar2(4) not null primary key
, display_name    varchar2(30)
, nls_language    varchar2(30)
, installed_flag  varchar2(1)
);

create or replace view wf_activities_vl as select * from wf_activities;
create or replace view wf_activity_attributes_vl as select * from wf_activity_attributes;
create or replace view wf_messages_vl as select * from wf_messages;
create or replace view wf_message_attributes_vl as select * from wf_message_attributes;

insert into wf_resources (type, name, language, text) values ('WFTKN', 'WF_VERSION', 'US', '2.6.4');
insert into wf_languages (code, display_name, nls_language, installed_flag) values ('US', 'American', 'AMERICAN', 'Y');
commit;
