connect 'jdbc:derby:sampleDB;create=true';
create table CUSTOMERS (ID integer primary key, NAME varchar(40), CITY varchar(40));
insert into CUSTOMERS values (1, 'Anna Berg', 'Hamburg'), (2, 'Ben Kurz', 'Bremen'), (3, 'Clara Voss', 'Kiel');
disconnect;
connect 'jdbc:derby:sampleDB;shutdown=true';
exit;
