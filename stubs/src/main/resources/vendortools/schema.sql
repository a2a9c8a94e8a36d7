-- Stand-in for the Oracle schema of the build manager (001): the tables its tools and queries read.
create table classes(id varchar(64) primary key, modified date);
create table class_attributes(class_id varchar(64), self_class_id varchar(64));
create table class_relations(parent_id varchar(64), child_id varchar(64), distance int);
create table criteria(id varchar(64) primary key, class_id varchar(64), short_name varchar(64));
create table methods(id varchar(64) primary key, class_id varchar(64), short_name varchar(64));
create table DICT_CHANGES(OBJ_ID varchar(64), OBJ_TYPE varchar(32), MDATE date);
create table SETTINGS(name varchar(64) primary key, value varchar(256));
insert into classes values ('CLIENT', sysdate), ('ACCOUNT', sysdate);
insert into class_attributes values ('ACCOUNT', 'CLIENT');
insert into class_relations values ('CLIENT', 'ACCOUNT', 1);
insert into criteria values ('VW_CLIENT', 'CLIENT', 'VW_CLIENT');
insert into methods values ('M_CLIENT_NEW', 'CLIENT', 'NEW'), ('M_ACCOUNT_EDIT', 'ACCOUNT', 'EDIT');
insert into DICT_CHANGES values ('VW_CLIENT', 'CRITERIA', sysdate);
insert into SETTINGS values ('DATE_TIME_GEN_JAVA', '20240101120000');
