-- PostgreSQL schema of the time-series database: the DECODES tables, the computation (cp_*)
-- tables, the time-series (tsdb_*) tables, the web's client accounts and the DCP-com tables.
-- scripts/db.sh loads it into a new database. Timestamps are TIMESTAMP (without zone), written
-- and read as UTC; the programs set their session time zone to UTC. Yes/no flags the Java code
-- writes itself are CHAR(1) 'Y'/'N'. Keys come from the sequences <table>IdSeq
-- (decodes.sql.SequenceKeyGenerator), which are also the id columns' defaults.

-------------------------------------------------------------------------------------------------
-- DECODES tables
-------------------------------------------------------------------------------------------------
CREATE SEQUENCE SiteIdSeq;
CREATE TABLE Site (
	id INTEGER PRIMARY KEY DEFAULT nextval('SiteIdSeq'),
	latitude VARCHAR,
	longitude VARCHAR,
	nearestCity VARCHAR,
	state VARCHAR,
	region VARCHAR,
	timezone VARCHAR,
	country VARCHAR,
	elevation DOUBLE PRECISION,
	elevUnitAbbr VARCHAR,
	description VARCHAR
);

CREATE TABLE SiteName (
	siteid INTEGER NOT NULL,
	nameType VARCHAR NOT NULL,
	siteName VARCHAR NOT NULL,
	dbNum VARCHAR,
	agency_cd VARCHAR,
	PRIMARY KEY (siteid, nameType)
);

CREATE TABLE Site_Property (
	site_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR NOT NULL,
	PRIMARY KEY (site_id, prop_name)
);

CREATE SEQUENCE DataTypeIdSeq;
CREATE TABLE DataType (
	id INTEGER PRIMARY KEY DEFAULT nextval('DataTypeIdSeq'),
	standard VARCHAR NOT NULL,
	code VARCHAR NOT NULL
);

CREATE TABLE EngineeringUnit (
	unitAbbr VARCHAR PRIMARY KEY,
	name VARCHAR,
	family VARCHAR,
	measures VARCHAR
);

CREATE SEQUENCE UnitConverterIdSeq;
CREATE TABLE UnitConverter (
	id INTEGER PRIMARY KEY DEFAULT nextval('UnitConverterIdSeq'),
	fromUnitsAbbr VARCHAR NOT NULL,
	toUnitsAbbr VARCHAR NOT NULL,
	algorithm VARCHAR NOT NULL,
	a DOUBLE PRECISION,
	b DOUBLE PRECISION,
	c DOUBLE PRECISION,
	d DOUBLE PRECISION,
	e DOUBLE PRECISION,
	f DOUBLE PRECISION
);

-- Enum and EnumValue are also the DCP-com entities Enum (enumName = name) and Enumvalue
-- (execClassName = execClass), which need the id of EnumValue.
CREATE SEQUENCE EnumIdSeq;
CREATE TABLE Enum (
	id INTEGER PRIMARY KEY DEFAULT nextval('EnumIdSeq'),
	name VARCHAR NOT NULL UNIQUE,
	defaultValue VARCHAR,
	description VARCHAR
);

CREATE SEQUENCE EnumValueIdSeq;
CREATE TABLE EnumValue (
	id INTEGER PRIMARY KEY DEFAULT nextval('EnumValueIdSeq'),
	enumId INTEGER NOT NULL,
	enumValue VARCHAR NOT NULL,
	description VARCHAR,
	execClass VARCHAR,
	editClass VARCHAR,
	sortNumber INTEGER
);

CREATE SEQUENCE PlatformConfigIdSeq;
CREATE TABLE PlatformConfig (
	id INTEGER PRIMARY KEY DEFAULT nextval('PlatformConfigIdSeq'),
	name VARCHAR NOT NULL UNIQUE,
	description VARCHAR
);

CREATE TABLE ConfigSensor (
	configId INTEGER NOT NULL,
	sensorNumber INTEGER NOT NULL,
	sensorName VARCHAR,
	recordingMode CHAR(1),
	recordingInterval INTEGER,
	timeOfFirstSample INTEGER,
	PRIMARY KEY (configId, sensorNumber)
);

CREATE TABLE ConfigSensorDataType (
	configId INTEGER NOT NULL,
	sensorNumber INTEGER NOT NULL,
	dataTypeId INTEGER NOT NULL
);

CREATE TABLE ConfigSensorProperty (
	configId INTEGER NOT NULL,
	sensorNumber INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (configId, sensorNumber, prop_name)
);

CREATE SEQUENCE DecodesScriptIdSeq;
CREATE TABLE DecodesScript (
	id INTEGER PRIMARY KEY DEFAULT nextval('DecodesScriptIdSeq'),
	configId INTEGER NOT NULL,
	name VARCHAR NOT NULL,
	dataOrder CHAR(1)
);

CREATE SEQUENCE PlatformIdSeq;
CREATE TABLE Platform (
	id INTEGER PRIMARY KEY DEFAULT nextval('PlatformIdSeq'),
	agency VARCHAR,
	isProduction VARCHAR(5) DEFAULT 'false',
	siteId INTEGER,
	configId INTEGER,
	description VARCHAR,
	platformDesignator VARCHAR
);

CREATE TABLE PlatformProperty (
	platformId INTEGER NOT NULL,
	name VARCHAR NOT NULL,
	value VARCHAR NOT NULL,
	PRIMARY KEY (platformId, name)
);

CREATE TABLE PlatformSensor (
	platformId INTEGER NOT NULL,
	sensorNumber INTEGER NOT NULL,
	siteId INTEGER,
	dd_nu INTEGER,
	PRIMARY KEY (platformId, sensorNumber)
);

CREATE TABLE TransportMedium (
	platformId INTEGER NOT NULL,
	mediumType VARCHAR NOT NULL,
	mediumId VARCHAR NOT NULL,
	scriptName VARCHAR,
	channelNum INTEGER,
	timeAdjustment INTEGER,
	preamble CHAR(1),
	timeZone VARCHAR,
	PRIMARY KEY (platformId, mediumType)
);

CREATE SEQUENCE NetworkListIdSeq;
CREATE TABLE NetworkList (
	id INTEGER PRIMARY KEY DEFAULT nextval('NetworkListIdSeq'),
	name VARCHAR NOT NULL UNIQUE,
	transportMediumType VARCHAR,
	siteNameTypePreference VARCHAR,
	lastModifyTime TIMESTAMP NOT NULL DEFAULT (now() AT TIME ZONE 'UTC')
);

CREATE TABLE NetworkListEntry (
	networkListId INTEGER NOT NULL,
	transportId VARCHAR NOT NULL,
	PRIMARY KEY (networkListId, transportId)
);

CREATE SEQUENCE PresentationGroupIdSeq;
CREATE TABLE PresentationGroup (
	id INTEGER PRIMARY KEY DEFAULT nextval('PresentationGroupIdSeq'),
	name VARCHAR NOT NULL UNIQUE,
	inheritsFrom INTEGER
);

CREATE SEQUENCE DataPresentationIdSeq;
CREATE TABLE DataPresentation (
	id INTEGER PRIMARY KEY DEFAULT nextval('DataPresentationIdSeq'),
	groupId INTEGER NOT NULL,
	dataTypeId INTEGER NOT NULL,
	unitAbbr VARCHAR,
	maxDecimals INTEGER NOT NULL DEFAULT 3
);

CREATE TABLE RoundingRule (
	dataPresentationId INTEGER NOT NULL,
	upperLimit DOUBLE PRECISION,
	sigDigits INTEGER NOT NULL
);

CREATE SEQUENCE DataSourceIdSeq;
CREATE TABLE DataSource (
	id INTEGER PRIMARY KEY DEFAULT nextval('DataSourceIdSeq'),
	name VARCHAR NOT NULL UNIQUE,
	dataSourceType VARCHAR NOT NULL,
	dataSourceArg VARCHAR
);

CREATE TABLE DataSourceGroupMember (
	groupId INTEGER NOT NULL,
	sequenceNum INTEGER NOT NULL,
	memberId INTEGER NOT NULL,
	PRIMARY KEY (groupId, sequenceNum)
);

CREATE TABLE DecodesDatabaseVersion (
	version INTEGER NOT NULL,
	options VARCHAR
);

-------------------------------------------------------------------------------------------------
-- Loading applications and computations
-------------------------------------------------------------------------------------------------
CREATE SEQUENCE hdb_loading_applicationIdSeq;
CREATE TABLE hdb_loading_application (
	loading_application_id INTEGER PRIMARY KEY DEFAULT nextval('hdb_loading_applicationIdSeq'),
	loading_application_name VARCHAR NOT NULL UNIQUE,
	cmmnt VARCHAR
);

CREATE TABLE ref_loading_application_prop (
	loading_application_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (loading_application_id, prop_name)
);

CREATE TABLE cp_comp_proc_lock (
	loading_application_id INTEGER PRIMARY KEY,
	pid INTEGER NOT NULL,
	hostname VARCHAR NOT NULL,
	heartbeat TIMESTAMP NOT NULL,
	cur_status VARCHAR
);

CREATE SEQUENCE cp_algorithmIdSeq;
CREATE TABLE cp_algorithm (
	algorithm_id INTEGER PRIMARY KEY DEFAULT nextval('cp_algorithmIdSeq'),
	algorithm_name VARCHAR NOT NULL UNIQUE,
	exec_class VARCHAR,
	cmmnt VARCHAR,
	db_office_code INTEGER DEFAULT -1
);

CREATE TABLE cp_algo_ts_parm (
	algorithm_id INTEGER NOT NULL,
	algo_role_name VARCHAR NOT NULL,
	parm_type VARCHAR NOT NULL,
	PRIMARY KEY (algorithm_id, algo_role_name)
);

CREATE TABLE cp_algo_property (
	algorithm_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (algorithm_id, prop_name)
);

CREATE SEQUENCE cp_computationIdSeq;
CREATE TABLE cp_computation (
	computation_id INTEGER PRIMARY KEY DEFAULT nextval('cp_computationIdSeq'),
	computation_name VARCHAR NOT NULL,
	algorithm_id INTEGER,
	cmmnt VARCHAR,
	loading_application_id INTEGER,
	date_time_loaded TIMESTAMP,
	enabled CHAR(1) DEFAULT 'N',
	effective_start_date_time TIMESTAMP,
	effective_end_date_time TIMESTAMP,
	group_id INTEGER DEFAULT -1,
	db_office_code INTEGER DEFAULT -1
);

CREATE TABLE cp_comp_ts_parm (
	computation_id INTEGER NOT NULL,
	algo_role_name VARCHAR NOT NULL,
	site_datatype_id INTEGER NOT NULL,
	interval VARCHAR,
	table_selector VARCHAR,
	delta_t INTEGER DEFAULT 0,
	model_id INTEGER,
	datatype_id INTEGER DEFAULT NULL,
	group_id INTEGER DEFAULT NULL,
	delta_t_units VARCHAR,
	PRIMARY KEY (computation_id, algo_role_name)
);

CREATE TABLE cp_comp_property (
	computation_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (computation_id, prop_name)
);

CREATE TABLE cp_comp_depends (
	site_datatype_id INTEGER NOT NULL,
	computation_id INTEGER NOT NULL,
	PRIMARY KEY (site_datatype_id, computation_id)
);

CREATE SEQUENCE CP_COMP_TASKLISTIdSeq;
CREATE TABLE cp_comp_tasklist (
	record_num INTEGER NOT NULL DEFAULT nextval('CP_COMP_TASKLISTIdSeq'),
	loading_application_id INTEGER NOT NULL,
	site_datatype_id INTEGER NOT NULL,
	interval VARCHAR,
	table_selector VARCHAR,
	value DOUBLE PRECISION,
	date_time_loaded TIMESTAMP NOT NULL,
	start_date_time TIMESTAMP NOT NULL,
	delete_flag CHAR(1) DEFAULT 'N',
	model_run_id INTEGER,
	flags INTEGER,
	source_id INTEGER,
	fail_time TIMESTAMP
);
CREATE INDEX cp_comp_tasklist_app_idx ON cp_comp_tasklist(loading_application_id, record_num);

CREATE VIEW comps_using_algo (algorithm_id, num_comps_using) AS
	SELECT a.algorithm_id, count(1) FROM cp_algorithm a, cp_computation b
	WHERE a.algorithm_id = b.algorithm_id GROUP BY a.algorithm_id;

-------------------------------------------------------------------------------------------------
-- Time series
-------------------------------------------------------------------------------------------------
CREATE TABLE tsdb_database_version (
	version INTEGER NOT NULL,
	description VARCHAR
);

CREATE TABLE tsdb_property (
	prop_name VARCHAR PRIMARY KEY,
	prop_value VARCHAR
);

CREATE SEQUENCE tsdb_data_descIdSeq;
CREATE TABLE tsdb_data_desc (
	data_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_data_descIdSeq'),
	site_id INTEGER NOT NULL,
	ts_name VARCHAR NOT NULL,
	interval_code VARCHAR,
	duration_code VARCHAR,
	statistics_code VARCHAR,
	platform_designator VARCHAR,
	decodes_sensor_name VARCHAR,
	table_number INTEGER NOT NULL,
	units_abbr VARCHAR,
	description VARCHAR,
	desc_flags INTEGER DEFAULT 0,
	data_type_id INTEGER,
	is_numeric CHAR(1) DEFAULT 'Y',
	last_modified TIMESTAMP
);
CREATE INDEX tsdb_data_desc_site_idx ON tsdb_data_desc(site_id);

CREATE TABLE tsdb_data_desc_property (
	data_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (data_id, prop_name)
);

CREATE TABLE tsdb_data_tbl_numbers (
	table_number INTEGER PRIMARY KEY,
	num_data_ids INTEGER NOT NULL,
	est_annual_values INTEGER NOT NULL,
	creation_time TIMESTAMP
);

CREATE SEQUENCE tsdb_data_sourceIdSeq;
CREATE TABLE tsdb_data_source (
	source_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_data_sourceIdSeq'),
	loading_application_id INTEGER NOT NULL,
	method_code CHAR(1),
	sub_name VARCHAR,
	computation_id INTEGER
);

CREATE SEQUENCE tsdb_autocreate_excludeIdSeq;
CREATE TABLE tsdb_autocreate_exclude (
	rec_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_autocreate_excludeIdSeq'),
	site_id INTEGER,
	data_type_id INTEGER
);

CREATE SEQUENCE tsdb_groupIdSeq;
CREATE TABLE tsdb_group (
	group_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_groupIdSeq'),
	group_name VARCHAR NOT NULL UNIQUE,
	group_type VARCHAR,
	group_description VARCHAR,
	db_office_code INTEGER
);

CREATE TABLE tsdb_group_member_ts (
	group_id INTEGER NOT NULL,
	data_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, data_id)
);

CREATE TABLE tsdb_group_member_site (
	group_id INTEGER NOT NULL,
	site_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, site_id)
);

CREATE TABLE tsdb_group_member_dt (
	group_id INTEGER NOT NULL,
	data_type_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, data_type_id)
);

CREATE TABLE tsdb_group_member_other (
	group_id INTEGER NOT NULL,
	member_type VARCHAR NOT NULL,
	member_value VARCHAR NOT NULL,
	PRIMARY KEY (group_id, member_type, member_value)
);

CREATE TABLE tsdb_group_member_group (
	parent_group_id INTEGER NOT NULL,
	child_group_id INTEGER NOT NULL,
	include_group VARCHAR(1) DEFAULT 'Y',
	PRIMARY KEY (parent_group_id, child_group_id)
);

-- Alarms
CREATE SEQUENCE tsdb_alarm_actionIdSeq;
CREATE TABLE tsdb_alarm_action (
	action_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_alarm_actionIdSeq'),
	action_name VARCHAR NOT NULL UNIQUE,
	action_type VARCHAR NOT NULL,
	enabled CHAR(1) DEFAULT 'Y',
	current_data_only CHAR(1) DEFAULT 'N',
	description VARCHAR
);

CREATE TABLE tsdb_alarm_action_property (
	action_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (action_id, prop_name)
);

CREATE SEQUENCE tsdb_severityIdSeq;
CREATE TABLE tsdb_severity (
	severity_id INTEGER PRIMARY KEY DEFAULT nextval('tsdb_severityIdSeq'),
	severity_name VARCHAR NOT NULL UNIQUE,
	description VARCHAR,
	last_modified TIMESTAMP NOT NULL DEFAULT (now() AT TIME ZONE 'UTC')
);

CREATE TABLE tsdb_severity_action_assoc (
	severity_id INTEGER NOT NULL,
	action_id INTEGER NOT NULL,
	PRIMARY KEY (severity_id, action_id)
);

CREATE TABLE tsdb_alarm_assertion (
	data_id INTEGER NOT NULL,
	source_id INTEGER NOT NULL,
	severity_id INTEGER NOT NULL,
	flag_value INTEGER,
	message VARCHAR,
	assert_time TIMESTAMP,
	comment VARCHAR,
	PRIMARY KEY (data_id, source_id)
);

CREATE TABLE tsdb_alarm_history (
	data_id INTEGER NOT NULL,
	source_id INTEGER NOT NULL,
	severity_id INTEGER NOT NULL,
	flag_value INTEGER,
	message VARCHAR,
	assert_time TIMESTAMP,
	comment VARCHAR,
	end_time TIMESTAMP,
	was_dismissed CHAR(1) DEFAULT 'N',
	dismissed_by VARCHAR
);
CREATE INDEX tsdb_alarm_history_data_idx ON tsdb_alarm_history(data_id);

-- Fills cp_comp_tasklist with one task per loading application that has a computation
-- depending on the changed series (the same function DbUpdater creates at version 5).
CREATE FUNCTION new_ts_data() RETURNS TRIGGER AS $$
DECLARE
	app_id_rec RECORD;
	del_flag CHAR;
	sdi INTEGER;
	dval DOUBLE PRECISION;
	dtime TIMESTAMP;
	dflag INTEGER;
	src_id INTEGER;
BEGIN
	IF TG_OP = 'DELETE' THEN
		del_flag := 'Y';
		sdi := OLD.data_id;
		dval := OLD.value;
		dtime := OLD.samp_time;
		dflag := OLD.flags;
		src_id := OLD.source_id;
	ELSE
		del_flag := 'N';
		sdi := NEW.data_id;
		dval := NEW.value;
		dtime := NEW.samp_time;
		dflag := NEW.flags;
		src_id := NEW.source_id;
	END IF;
	FOR app_id_rec IN
		SELECT DISTINCT LOADING_APPLICATION_ID
		from CP_COMP_DEPENDS, CP_COMPUTATION
		where CP_COMP_DEPENDS.SITE_DATATYPE_ID = sdi
		and CP_COMP_DEPENDS.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID
	LOOP
		INSERT INTO cp_comp_tasklist(record_num, loading_application_id,
			site_datatype_id, value, date_time_loaded, start_date_time,
			delete_flag, flags, source_id)
			VALUES (nextval('CP_COMP_TASKLISTIdSeq'),
				app_id_rec.LOADING_APPLICATION_ID,
				sdi, dval, now(), dtime, del_flag, dflag, src_id);
	END LOOP;
	IF TG_OP = 'DELETE' THEN
		RETURN OLD;
	ELSE
		RETURN NEW;
	END IF;
END;
$$ LANGUAGE plpgsql;

-- Creates the value tables of one table number (suffix '0007' for table 7): tsdb_data_NNNN
-- (numeric) and tsdb_cdata_NNNN (text), each with its _orig twin holding the values as first
-- stored. Writes to the numeric main table feed cp_comp_tasklist through new_ts_data().
CREATE FUNCTION create_data_table(suffix text) RETURNS text AS $$
DECLARE
	tbl text;
BEGIN
	IF suffix !~ '^[0-9]+$' THEN
		RAISE EXCEPTION 'Invalid data table suffix ''%''', suffix;
	END IF;
	FOREACH tbl IN ARRAY ARRAY['tsdb_data_' || suffix, 'tsdb_data_' || suffix || '_orig']
	LOOP
		EXECUTE format('CREATE TABLE IF NOT EXISTS %I (data_id INTEGER NOT NULL, '
			|| 'samp_time TIMESTAMP NOT NULL, value DOUBLE PRECISION, flags INTEGER NOT NULL DEFAULT 0, '
			|| 'source_id INTEGER, PRIMARY KEY (data_id, samp_time))', tbl);
	END LOOP;
	FOREACH tbl IN ARRAY ARRAY['tsdb_cdata_' || suffix, 'tsdb_cdata_' || suffix || '_orig']
	LOOP
		EXECUTE format('CREATE TABLE IF NOT EXISTS %I (data_id INTEGER NOT NULL, '
			|| 'samp_time TIMESTAMP NOT NULL, value VARCHAR, flags INTEGER NOT NULL DEFAULT 0, '
			|| 'source_id INTEGER, PRIMARY KEY (data_id, samp_time))', tbl);
	END LOOP;
	EXECUTE format('DROP TRIGGER IF EXISTS %I ON %I',
		'tsdb_data_' || suffix || '_trig', 'tsdb_data_' || suffix);
	EXECUTE format('CREATE TRIGGER %I AFTER INSERT OR UPDATE OR DELETE ON %I '
		|| 'FOR EACH ROW EXECUTE PROCEDURE new_ts_data()',
		'tsdb_data_' || suffix || '_trig', 'tsdb_data_' || suffix);
	RETURN 'Created tsdb_data_' || suffix || ', tsdb_cdata_' || suffix || ' and their _orig tables';
END;
$$ LANGUAGE plpgsql;

-------------------------------------------------------------------------------------------------
-- Web client accounts
-------------------------------------------------------------------------------------------------
CREATE TABLE galrorio_admin (
	user_name VARCHAR PRIMARY KEY,
	password VARCHAR NOT NULL
);

CREATE TABLE galrorio_client (
	client_id INTEGER PRIMARY KEY,
	organization_name VARCHAR NOT NULL,
	organization_addr VARCHAR,
	organization_telnum VARCHAR,
	ts_group INTEGER,
	active CHAR(1) NOT NULL DEFAULT 'Y',
	timezone VARCHAR,
	presentationgroupname VARCHAR
);

CREATE TABLE galrorio_user (
	user_id INTEGER PRIMARY KEY,
	user_name VARCHAR NOT NULL UNIQUE,
	password VARCHAR NOT NULL,
	admin CHAR(1) NOT NULL DEFAULT 'N',
	telnum VARCHAR,
	email VARCHAR,
	client_id INTEGER
);

CREATE TABLE sw_client_property (
	client_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR,
	PRIMARY KEY (client_id, prop_name)
);

-------------------------------------------------------------------------------------------------
-- DCP communications (com.pelrifen.lrgs.dcpcom.db entities; Enum/Enumvalue are the DECODES
-- Enum/EnumValue tables above). Columns are the entities' fields in snake case.
-------------------------------------------------------------------------------------------------
CREATE SEQUENCE device_configIdSeq;
CREATE TABLE device_config (
	device_cfg_id INTEGER PRIMARY KEY DEFAULT nextval('device_configIdSeq'),
	device_name VARCHAR NOT NULL UNIQUE,
	device_type VARCHAR,
	connect_type VARCHAR,
	exclusive BOOLEAN NOT NULL DEFAULT false,
	last_modified TIMESTAMP
);

CREATE SEQUENCE device_config_propertyIdSeq;
CREATE TABLE device_config_property (
	device_prop_id INTEGER PRIMARY KEY DEFAULT nextval('device_config_propertyIdSeq'),
	device_cfg_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR
);

CREATE SEQUENCE operation_listIdSeq;
CREATE TABLE operation_list (
	operation_list_id INTEGER PRIMARY KEY DEFAULT nextval('operation_listIdSeq'),
	operation_list_name VARCHAR NOT NULL UNIQUE,
	last_modified TIMESTAMP
);

CREATE SEQUENCE queued_operationIdSeq;
CREATE TABLE queued_operation (
	list_type_id INTEGER PRIMARY KEY DEFAULT nextval('queued_operationIdSeq'),
	list_id INTEGER NOT NULL,
	op_type VARCHAR NOT NULL
);

CREATE SEQUENCE queued_operation_propertyIdSeq;
CREATE TABLE queued_operation_property (
	op_prop_id INTEGER PRIMARY KEY DEFAULT nextval('queued_operation_propertyIdSeq'),
	op_type_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR
);

CREATE SEQUENCE platform_refIdSeq;
CREATE TABLE platform_ref (
	platform_ref_id INTEGER PRIMARY KEY DEFAULT nextval('platform_refIdSeq'),
	platform_ref_name VARCHAR NOT NULL UNIQUE,
	medium_id VARCHAR,
	medium_type VARCHAR,
	device_config_id INTEGER,
	authentication_type VARCHAR,
	login_name2_dcp VARCHAR,
	password2_dcp VARCHAR,
	password_from_dcp VARCHAR,
	last_modified TIMESTAMP,
	one_time_only BOOLEAN NOT NULL DEFAULT false,
	enabled BOOLEAN NOT NULL DEFAULT false,
	protocol VARCHAR,
	priority INTEGER NOT NULL DEFAULT 0,
	operation_id INTEGER,
	time_zone VARCHAR DEFAULT 'UTC',
	description VARCHAR
);

CREATE SEQUENCE platform_ref_propertyIdSeq;
CREATE TABLE platform_ref_property (
	platform_prop_id INTEGER PRIMARY KEY DEFAULT nextval('platform_ref_propertyIdSeq'),
	platform_ref_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR
);

CREATE SEQUENCE platform_listIdSeq;
CREATE TABLE platform_list (
	platform_list_id INTEGER PRIMARY KEY DEFAULT nextval('platform_listIdSeq'),
	platform_list_name VARCHAR NOT NULL UNIQUE,
	last_modified TIMESTAMP
);

CREATE SEQUENCE platform_list_entryIdSeq;
CREATE TABLE platform_list_entry (
	plat_list_entry_id INTEGER PRIMARY KEY DEFAULT nextval('platform_list_entryIdSeq'),
	platform_list_id INTEGER NOT NULL,
	platform_ref_id INTEGER NOT NULL
);

CREATE SEQUENCE schedule_entryIdSeq;
CREATE TABLE schedule_entry (
	schedule_entry_id INTEGER PRIMARY KEY DEFAULT nextval('schedule_entryIdSeq'),
	schedule_entry_name VARCHAR NOT NULL UNIQUE,
	first_run TIMESTAMP,
	interval VARCHAR,
	priority INTEGER NOT NULL DEFAULT 0,
	platform_list_id INTEGER,
	operation_id INTEGER,
	enabled BOOLEAN NOT NULL DEFAULT false,
	dedicated_thread BOOLEAN NOT NULL DEFAULT false,
	one_time_only BOOLEAN NOT NULL DEFAULT false,
	last_modified TIMESTAMP
);

CREATE SEQUENCE schedule_entry_propertyIdSeq;
CREATE TABLE schedule_entry_property (
	schedule_entry_prop_id INTEGER PRIMARY KEY DEFAULT nextval('schedule_entry_propertyIdSeq'),
	schedule_entry_id INTEGER NOT NULL,
	prop_name VARCHAR NOT NULL,
	prop_value VARCHAR
);

CREATE SEQUENCE listen_socket_configIdSeq;
CREATE TABLE listen_socket_config (
	listen_socket_id INTEGER PRIMARY KEY DEFAULT nextval('listen_socket_configIdSeq'),
	listen_socket_name VARCHAR NOT NULL UNIQUE,
	ip_addr VARCHAR,
	port INTEGER NOT NULL DEFAULT 0,
	authentication_type VARCHAR,
	priority INTEGER NOT NULL DEFAULT 0,
	enabled BOOLEAN NOT NULL DEFAULT false,
	one_time_only BOOLEAN NOT NULL DEFAULT false,
	protocol VARCHAR,
	last_modified TIMESTAMP,
	operation_id INTEGER
);

CREATE SEQUENCE xterm_userIdSeq;
CREATE TABLE xterm_user (
	user_id INTEGER PRIMARY KEY DEFAULT nextval('xterm_userIdSeq'),
	username VARCHAR NOT NULL UNIQUE,
	password VARCHAR,
	last_modified TIMESTAMP,
	platform_list_id INTEGER
);

CREATE SEQUENCE login_lrgsIdSeq;
CREATE TABLE login_lrgs (
	lrgs_login_id INTEGER PRIMARY KEY DEFAULT nextval('login_lrgsIdSeq'),
	username VARCHAR NOT NULL UNIQUE,
	password VARCHAR,
	email_id VARCHAR,
	enabled CHAR(1) DEFAULT 'Y'
);

-- Read and written by plain SQL (PlatformStatsDao, ScheduleStatsDao).
CREATE TABLE platform_stats (
	platform_ref_id INTEGER NOT NULL,
	last_contact TIMESTAMP,
	last_data_collected TIMESTAMP,
	last_failure_codes VARCHAR(16)
);

CREATE TABLE schedule_stats (
	schedule_entry_id INTEGER NOT NULL,
	lastrun TIMESTAMP,
	num_plats_contacted INTEGER,
	num_errors INTEGER
);

-------------------------------------------------------------------------------------------------
-- Seed rows
-------------------------------------------------------------------------------------------------
-- The latest revisions DbUpdater knows, so that it changes nothing here.
INSERT INTO DecodesDatabaseVersion(version, options) VALUES (8, NULL);
INSERT INTO tsdb_database_version(version, description) VALUES (6, 'time series db');

INSERT INTO hdb_loading_application(loading_application_name, cmmnt) VALUES
	('utility', 'Command-line utilities'),
	('compedit', 'Computation editor'),
	('decodes', 'DECODES routing specs storing into the time-series database'),
	('LimitChecker', 'Limit-checking computations'),
	('TempestWeb', 'Web site'),
	('corrections', 'Corrections editor'),
	('LogViewer', 'Log viewer');

-- Common engineering units (the DECODES database reads this list once when a program starts).
INSERT INTO EngineeringUnit(unitAbbr, name, family, measures) VALUES
	('m', 'meters', 'Metric', 'length'),
	('ft', 'feet', 'English', 'length'),
	('m/s', 'meters per second', 'Metric', 'velocity'),
	('deg', 'degrees', 'univ', 'angle'),
	('degC', 'degrees Celsius', 'Metric', 'temperature'),
	('degF', 'degrees Fahrenheit', 'English', 'temperature'),
	('V', 'volts', 'univ', 'voltage');

INSERT INTO PresentationGroup(name) VALUES ('tsdb');

INSERT INTO Enum(name, defaultValue, description) VALUES
	('AlarmType', 'email', 'Alarm action types and their executors'),
	('Mobile/PagerProvider', NULL, 'SMS providers: value = provider, description = mail domain'),
	('StatisticsCode', 'Observed', 'Statistics codes (table selectors) of time series'),
	('OutputFormat', 'human-readable', 'DECODES output formatters'),
	('DataConsumer', 'file', 'DECODES data consumers'),
	('DataSourceType', 'file', 'DECODES data sources'),
	('TransportMediumType', 'goes', 'Transport medium types'),
	('ContactMedium', 'iridium', 'Media for contacting a station');

INSERT INTO EnumValue(enumId, enumValue, description, execClass, sortNumber)
SELECT e.id, v.val, v.descr, v.cls, v.sn
FROM Enum e JOIN (VALUES
	('AlarmType', 'email', 'Send an e-mail', 'com.pelrifen.analysis.alarms.EmailAlarm', 1),
	('AlarmType', 'sms', 'Send an SMS through an e-mail action', 'com.pelrifen.analysis.alarms.SmsAlarm', 2),
	('AlarmType', 'voice', 'Place a voice call', 'com.pelrifen.analysis.alarms.VoiceAlarm', 3),
	('AlarmType', 'siren', 'Command sirens', 'com.pelrifen.analysis.alarms.SirenAlarm', 4),
	('AlarmType', 'log', 'Write to the alarm log', 'com.pelrifen.analysis.alarms.LogAlarm', 5),
	('Mobile/PagerProvider', 'ExampleMobile', 'sms.mobile.example', NULL, 1),
	('Mobile/PagerProvider', 'ExamplePager', 'pager.example', NULL, 2),
	('StatisticsCode', 'Observed', 'Observed values', NULL, 1),
	('StatisticsCode', 'Corrected', 'Corrected values', NULL, 2),
	('StatisticsCode', 'Average', 'Averages', NULL, 3),
	('StatisticsCode', 'Sum', 'Sums', NULL, 4),
	('StatisticsCode', 'Min', 'Minimums', NULL, 5),
	('StatisticsCode', 'Max', 'Maximums', NULL, 6),
	('StatisticsCode', 'Derived', 'Computed values', NULL, 7),
	('OutputFormat', 'human-readable', 'Readable listing', 'decodes.consumer.HumanReadableFormatter', 1),
	('OutputFormat', 'raw', 'Raw messages', 'decodes.consumer.RawFormatter', 2),
	('OutputFormat', 'alb', 'ALB format', 'com.pelrifen.decodes.consumer.AlbFormatter', 3),
	('OutputFormat', 'alert-csv', 'ALERT CSV format', 'com.pelrifen.decodes.consumer.AlertCsvFormater', 4),
	('OutputFormat', 'autopoll', 'Autopoll format', 'com.pelrifen.decodes.consumer.AutopollFormatter', 5),
	('OutputFormat', 'codwr', 'CODWR format', 'com.pelrifen.decodes.consumer.CODWRFormatter', 6),
	('DataConsumer', 'file', 'Write to a file', 'decodes.consumer.FileConsumer', 1),
	('DataConsumer', 'directory', 'Write a file per message into a directory', 'decodes.consumer.DirectoryConsumer', 2),
	('DataConsumer', 'pipe', 'Write to a command', 'decodes.consumer.PipeConsumer', 3),
	('DataConsumer', 'tsdb', 'Store into the time-series database', 'com.pelrifen.analysis.tsdb.TsdbConsumer', 4),
	('DataSourceType', 'file', 'Read messages from a file', 'decodes.datasource.FileDataSource', 1),
	('DataSourceType', 'hotbackupgroup', 'First working member of a group', 'decodes.datasource.HotBackupGroup', 2),
	('TransportMediumType', 'goes', 'GOES DCP', NULL, 1),
	('TransportMediumType', 'goes-self-timed', 'GOES self-timed', NULL, 2),
	('TransportMediumType', 'goes-random', 'GOES random', NULL, 3),
	('TransportMediumType', 'iridium', 'Iridium SBD', NULL, 4),
	('TransportMediumType', 'data-logger', 'Data logger', NULL, 5),
	('ContactMedium', 'iridium', 'Iridium SBD by e-mail', NULL, 1)
) AS v(enum, val, descr, cls, sn) ON e.name = v.enum;

INSERT INTO cp_algorithm(algorithm_name, exec_class, cmmnt) VALUES
	('LimitsOnValue', 'com.pelrifen.analysis.limits.LimitsOnValue', 'Limits on the value'),
	('LimitsOnROC_5min', 'com.pelrifen.analysis.limits.LimitsOnROC_5min', 'Limits on the change over 5 minutes'),
	('LimitsOnROC_10min', 'com.pelrifen.analysis.limits.LimitsOnROC_10min', 'Limits on the change over 10 minutes'),
	('LimitsOnROC_15min', 'com.pelrifen.analysis.limits.LimitsOnROC_15min', 'Limits on the change over 15 minutes'),
	('LimitsOnROC_20min', 'com.pelrifen.analysis.limits.LimitsOnROC_20min', 'Limits on the change over 20 minutes'),
	('LimitsOnROC_30min', 'com.pelrifen.analysis.limits.LimitsOnROC_30min', 'Limits on the change over 30 minutes'),
	('LimitsOnROC_Hour', 'com.pelrifen.analysis.limits.LimitsOnROC_Hour', 'Limits on the change over an hour'),
	('LimitsOnROC_Day', 'com.pelrifen.analysis.limits.LimitsOnROC_Day', 'Limits on the change over a day'),
	('AverageWind', 'com.pelrifen.analysis.algo.AverageWind', 'Average wind speed and direction'),
	('RevisePrecip', 'com.pelrifen.analysis.algo.RevisePrecip', 'Precipitation from a primary and two alternate gauges'),
	('MiddlesboroExcess', 'com.pelrifen.analysis.algo.MiddlesboroExcess', 'Excess rain'),
	('MiddlesboroExcessE', 'com.pelrifen.analysis.algo.MiddlesboroExcessE', 'Excess rain, fixed monthly values'),
	('MiddlesboroDeficitE', 'com.pelrifen.analysis.algo.MiddlesboroDeficitE', 'Rain deficit'),
	('MiddlesboroCalcFlow', 'com.pelrifen.analysis.algo.MiddlesboroCalcFlow', 'Flow from excess rain'),
	('MiddlesboroCalcFlow_F', 'com.pelrifen.analysis.algo.MiddlesboroCalcFlow_F', 'Flow from excess rain (F)'),
	('MiddlesboroCalcFlow_G', 'com.pelrifen.analysis.algo.MiddlesboroCalcFlow_G', 'Flow from excess rain (G)'),
	('MiddlesboroCalcFlow_O', 'com.pelrifen.analysis.algo.MiddlesboroCalcFlow_O', 'Flow from excess rain (O)'),
	('DecColumnRating', 'com.pelrifen.analysis.algo.DecColumnRating', 'Rating from a column table file'),
	('OpgTableRating', 'com.pelrifen.analysis.algo.OpgTableRating', 'Flow from elevation by a CSV table');

-- Parm types: i = input, id = change of the input over time, o = output.
INSERT INTO cp_algo_ts_parm(algorithm_id, algo_role_name, parm_type)
SELECT a.algorithm_id, p.role, p.ptype
FROM cp_algorithm a JOIN (VALUES
	('LimitsOnValue', 'input', 'i'),
	('LimitsOnROC_5min', 'input', 'id'),
	('LimitsOnROC_10min', 'input', 'id'),
	('LimitsOnROC_15min', 'input', 'id'),
	('LimitsOnROC_20min', 'input', 'id'),
	('LimitsOnROC_30min', 'input', 'id'),
	('LimitsOnROC_Hour', 'input', 'id'),
	('LimitsOnROC_Day', 'input', 'id'),
	('AverageWind', 'speed', 'i'),
	('AverageWind', 'dir', 'i'),
	('AverageWind', 'aveSpeed', 'o'),
	('AverageWind', 'aveDir', 'o'),
	('RevisePrecip', 'primary', 'i'),
	('RevisePrecip', 'alt1', 'i'),
	('RevisePrecip', 'alt2', 'i'),
	('RevisePrecip', 'revPrecip', 'o'),
	('MiddlesboroExcess', 'rain', 'i'),
	('MiddlesboroExcess', 'deficit', 'i'),
	('MiddlesboroExcess', 'excess', 'o'),
	('MiddlesboroExcessE', 'rain', 'i'),
	('MiddlesboroExcessE', 'deficit', 'i'),
	('MiddlesboroExcessE', 'excess', 'o'),
	('MiddlesboroDeficitE', 'rain', 'i'),
	('MiddlesboroDeficitE', 'deficit', 'o'),
	('MiddlesboroCalcFlow', 'excess', 'i'),
	('MiddlesboroCalcFlow', 'hourlyCalcFlow', 'o'),
	('MiddlesboroCalcFlow_F', 'excess', 'i'),
	('MiddlesboroCalcFlow_F', 'hourlyCalcFlow', 'o'),
	('MiddlesboroCalcFlow_G', 'excess', 'i'),
	('MiddlesboroCalcFlow_G', 'hourlyCalcFlow', 'o'),
	('MiddlesboroCalcFlow_O', 'excess', 'i'),
	('MiddlesboroCalcFlow_O', 'hourlyCalcFlow', 'o'),
	('DecColumnRating', 'indep', 'i'),
	('DecColumnRating', 'dep', 'o'),
	('OpgTableRating', 'ELEVATION', 'i'),
	('OpgTableRating', 'FLOW', 'o')
) AS p(algo, role, ptype) ON a.algorithm_name = p.algo;

-- The period over which each rate-of-change checker measures the change.
INSERT INTO cp_algo_property(algorithm_id, prop_name, prop_value)
SELECT a.algorithm_id, 'deltaInterval', p.period
FROM cp_algorithm a JOIN (VALUES
	('LimitsOnROC_5min', '5min'),
	('LimitsOnROC_10min', '10min'),
	('LimitsOnROC_15min', '15min'),
	('LimitsOnROC_20min', '20min'),
	('LimitsOnROC_30min', '30min'),
	('LimitsOnROC_Hour', 'hour'),
	('LimitsOnROC_Day', 'day')
) AS p(algo, period) ON a.algorithm_name = p.algo;
