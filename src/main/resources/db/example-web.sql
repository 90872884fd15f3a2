-- Example data for TempestWeb (the pages in src/main/webapp/tw): four sites on two river systems
-- of the plant group 'North Plants', hourly values of the last eight days up to now, a platform
-- for the station page, an alarm, seasons, and a client 'North Hydro' with the login demo/demo
-- (administrator: admin/admin). Ids are in 9000-9999. Load it into a database made by
-- scripts/db.sh; loading it again replaces it, with values up to the new now:
--   PGPASSWORD=tsdb psql -q -h localhost -U tsdb -d tsdb -f src/main/resources/db/example-web.sql
DELETE FROM SiteName WHERE siteid BETWEEN 9000 AND 9999;
DELETE FROM Site_Property WHERE site_id BETWEEN 9000 AND 9999;
DELETE FROM Site WHERE id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_data_desc_property WHERE data_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_data_desc WHERE data_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_alarm_assertion WHERE data_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_severity WHERE severity_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_group_member_site WHERE group_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_group_member_group WHERE parent_group_id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_group WHERE group_id BETWEEN 9000 AND 9999;
DELETE FROM ConfigSensor WHERE configId BETWEEN 9000 AND 9999;
DELETE FROM ConfigSensorProperty WHERE configId BETWEEN 9000 AND 9999;
DELETE FROM PlatformConfig WHERE id BETWEEN 9000 AND 9999;
DELETE FROM TransportMedium WHERE platformId BETWEEN 9000 AND 9999;
DELETE FROM Platform WHERE id BETWEEN 9000 AND 9999;
DELETE FROM tsdb_property WHERE prop_name LIKE 'North Plants-%';
DELETE FROM sw_client_property WHERE client_id BETWEEN 9000 AND 9999;
DELETE FROM galrorio_user WHERE user_id BETWEEN 9000 AND 9999;
DELETE FROM galrorio_client WHERE client_id BETWEEN 9000 AND 9999;
DELETE FROM galrorio_admin WHERE user_name = 'admin';
DELETE FROM tsdb_alarm_action_property WHERE action_id IN (SELECT action_id FROM tsdb_alarm_action
	WHERE action_name = 'global-email');
DELETE FROM tsdb_alarm_action WHERE action_name = 'global-email';

INSERT INTO Site(id, latitude, longitude, timezone, description) VALUES
	(9001, '45.6', '-76.5', 'UTC', 'Otter Falls generating station'),
	(9002, '45.2', '-75.9', 'UTC', 'Otter Lake gage'),
	(9003, '44.8', '-75.2', 'UTC', 'Pike Dam'),
	(9004, '44.4', '-74.6', 'UTC', 'Pike Bridge gage');
INSERT INTO SiteName(siteid, nameType, siteName) VALUES
	(9001, 'local', 'OTTER_FALLS'), (9002, 'local', 'OTTER_LAKE'), (9003, 'local', 'PIKE_DAM'), (9004, 'local', 'PIKE_BRIDGE');
INSERT INTO Site_Property VALUES (9001, 'image',
	'src/main/webapp/tw/stationimages/OTTER_FALLS/2024/06/01/12/OTTER_FALLS-20240601120000.jpg');
INSERT INTO DataType(standard, code) SELECT 'SHEF-PE', c FROM (VALUES ('HG'), ('QR'), ('TA'), ('VB'), ('TW'),
	('UD'), ('US')) AS v(c) WHERE NOT EXISTS (SELECT 1 FROM DataType WHERE standard = 'SHEF-PE' AND code = c);
INSERT INTO EngineeringUnit(unitAbbr, name, family, measures) VALUES
	('m', 'Meters', 'Metric', 'Length'), ('cms', 'Cubic meters per second', 'Metric', 'Volume flow'),
	('degC', 'Degrees Celsius', 'Metric', 'Temperature'), ('volts', 'Volts', 'universal', 'Voltage'),
	('deg', 'Degrees', 'universal', 'Angle'), ('mps', 'Meters per second', 'Metric', 'Velocity')
	ON CONFLICT DO NOTHING;

DO $$ BEGIN PERFORM create_data_table('0007'); END $$;
INSERT INTO tsdb_data_tbl_numbers VALUES (7, 13, 113880, now()) ON CONFLICT DO NOTHING;
INSERT INTO tsdb_data_desc(data_id, site_id, ts_name, interval_code, duration_code, statistics_code,
	table_number, units_abbr, data_type_id, description)
SELECT d.id, d.site, d.name, 'hour', 'hour', 'inst', 7, d.units,
	(SELECT min(id) FROM DataType WHERE standard = 'SHEF-PE' AND code = d.code),
	(SELECT siteName FROM SiteName WHERE siteid = d.site) || ' ' || d.name
FROM (VALUES (9011, 9001, 'Elev', 'm', 'HG'), (9012, 9001, 'Flow', 'cms', 'QR'),
	(9013, 9001, 'AirTemp', 'degC', 'TA'), (9014, 9001, 'Battery', 'volts', 'VB'),
	(9015, 9001, 'WaterTemp', 'degC', 'TW'), (9016, 9001, 'WindDir', 'deg', 'UD'),
	(9017, 9001, 'WindSpeed', 'mps', 'US'), (9021, 9002, 'Elev', 'm', 'HG'), (9022, 9002, 'Flow', 'cms', 'QR'),
	(9031, 9003, 'Elev', 'm', 'HG'), (9032, 9003, 'Flow', 'cms', 'QR'), (9033, 9003, 'AirTemp', 'degC', 'TA'),
	(9041, 9004, 'Flow', 'cms', 'QR')) AS d(id, site, name, units, code);
INSERT INTO tsdb_data_desc_property VALUES (9012, 'order', '1'), (9011, 'order', '2'), (9022, 'order', '3'),
	(9021, 'order', '4');

-- Hourly values: each series a daily wave around its own level; the latest Otter Falls flow is
-- flagged red-high (0x20) and has an alarm, the latest Pike Dam flow yellow-high (0x10).
DELETE FROM tsdb_data_0007 WHERE data_id BETWEEN 9000 AND 9999;
INSERT INTO tsdb_data_0007(data_id, samp_time, value, flags)
SELECT d.id, t, round((d.base + d.amp * sin(extract(epoch FROM t) / 13751.0 + d.id))::numeric, 2), 0
FROM (VALUES (9011, 200, 10), (9012, 250, 120), (9013, 12, 8), (9014, 12.6, 0.4), (9015, 9, 2),
	(9016, 180, 170), (9017, 6, 4), (9021, 120, 5), (9022, 180, 60), (9031, 150, 8), (9032, 300, 90),
	(9033, 14, 6), (9041, 90, 30)) AS d(id, base, amp),
	generate_series(date_trunc('hour', now() AT TIME ZONE 'UTC') - interval '8 days',
		date_trunc('hour', now() AT TIME ZONE 'UTC'), interval '1 hour') AS t;
UPDATE tsdb_data_0007 SET value = 455, flags = 32
	WHERE data_id = 9012 AND samp_time = date_trunc('hour', now() AT TIME ZONE 'UTC');
UPDATE tsdb_data_0007 SET flags = 16
	WHERE data_id = 9032 AND samp_time = date_trunc('hour', now() AT TIME ZONE 'UTC');
INSERT INTO tsdb_severity(severity_id, severity_name) VALUES (9001, 'critical-North Plants')
	ON CONFLICT (severity_name) DO NOTHING;
INSERT INTO tsdb_alarm_assertion SELECT 9012, 1, severity_id, 32,
	'OTTER_FALLS Flow 455 exceeds critical limit of 400 cms', date_trunc('hour', now() AT TIME ZONE 'UTC'), NULL
	FROM tsdb_severity WHERE severity_name = 'critical-North Plants';

-- Groups: the plant group holds the two river systems and 'All Systems'; the client's group
-- holds its free and paid sites.
INSERT INTO tsdb_group(group_id, group_name, group_type, group_description) VALUES
	(9001, 'North Plants', 'plant group', 'Plants of the north'),
	(9002, 'Otter River', 'river system', 'Otter River sites'),
	(9003, 'Pike River', 'river system', 'Pike River sites'),
	(9004, 'All Systems', 'river system', 'Every river system'),
	(9005, 'North Hydro', 'galrorio', 'Sites of the client North Hydro'),
	(9006, 'North Hydro free', 'free', 'Free sites'),
	(9007, 'North Hydro paid', 'paid', 'Paid sites');
INSERT INTO tsdb_group_member_site VALUES (9002, 9001), (9002, 9002), (9003, 9003), (9003, 9004), (9006, 9001),
	(9007, 9003);
INSERT INTO tsdb_group_member_group VALUES (9001, 9002, 'A'), (9001, 9003, 'A'), (9001, 9004, 'A'),
	(9004, 9002, 'A'), (9004, 9003, 'A'), (9005, 9006, 'A'), (9005, 9007, 'A');

-- Station page: the platform of Otter Falls with its sensors and transport media.
INSERT INTO PlatformConfig(id, name, description) VALUES (9001, 'OTTER-CFG', 'Stage, flow and weather');
INSERT INTO ConfigSensor VALUES (9001, 1, 'Elev', 'F', 3600, 0), (9001, 2, 'Flow', 'F', 3600, 0),
	(9001, 3, 'AirTemp', 'V', 900, 0);
INSERT INTO ConfigSensorProperty VALUES (9001, 1, 'unit', 'm'), (9001, 2, 'unit', 'cms'), (9001, 3, 'unit', 'degC');
INSERT INTO Platform(id, agency, siteId, configId, description) VALUES (9001, 'NH', 9001, 9001, 'Otter Falls logger');
INSERT INTO TransportMedium(platformId, mediumType, mediumId) VALUES
	(9001, 'goes-self-timed', 'CE1234AB'), (9001, 'data-logger', 'OF-01');

-- Seasons of the plant group (seasons editor), client, login and administrator.
INSERT INTO tsdb_property VALUES ('North Plants-Spring', 'Mar 01 00:00:00 May 31 23:59:59'),
	('North Plants-Summer', 'Jun 01 00:00:00 Aug 31 23:59:59');
INSERT INTO galrorio_client VALUES (9001, 'North Hydro', '1 River Road', '555 0100', 9005, 'Y', 'America/Toronto', 'tsdb');
INSERT INTO sw_client_property VALUES (9001, 'latitude', '45.0'), (9001, 'longitude', '-75.6'), (9001, 'zoom', '7');
INSERT INTO galrorio_user VALUES (9001, 'demo', 'demo', 'N', '555 0101', 'demo@hydromet.test', 9001);
INSERT INTO galrorio_admin VALUES ('admin', 'admin');
-- The e-mail action that the SMS actions saved by alarmNotification.jsp send through (EmailAction),
-- to the SMTP server on this machine of the alarm example above (GreenMail on port 3025).
INSERT INTO tsdb_alarm_action(action_name, action_type) VALUES ('global-email', 'email');
INSERT INTO tsdb_alarm_action_property SELECT action_id, p, v FROM tsdb_alarm_action, (VALUES
	('mail.smtp.host', '127.0.0.1'), ('mail.smtp.port', '3025'), ('from', 'alarms@hydromet.test'))
	AS x(p, v) WHERE action_name = 'global-email';
