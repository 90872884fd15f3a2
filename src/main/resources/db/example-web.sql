-- Example data for TempestWeb (the pages in src/main/webapp/tw): four sites on two river systems
-- of the plant group 'North Plants', hourly values of the last eight days up to now, a platform
-- for the station page, an alarm, seasons, and a client 'North Hydro' with the login demo/demo
-- (administrator: admin/admin). Load it once into a database made by scripts/db.sh:
--   PGPASSWORD=tsdb psql -q -h localhost -U tsdb -d tsdb -f src/main/resources/db/example-web.sql
INSERT INTO Site(id, latitude, longitude, timezone, description) VALUES
	(201, '45.6', '-76.5', 'UTC', 'Otter Falls generating station'),
	(202, '45.2', '-75.9', 'UTC', 'Otter Lake gage'),
	(203, '44.8', '-75.2', 'UTC', 'Pike Dam'),
	(204, '44.4', '-74.6', 'UTC', 'Pike Bridge gage');
INSERT INTO SiteName(siteid, nameType, siteName) VALUES
	(201, 'local', 'OTTER_FALLS'), (202, 'local', 'OTTER_LAKE'), (203, 'local', 'PIKE_DAM'), (204, 'local', 'PIKE_BRIDGE');
INSERT INTO Site_Property VALUES (201, 'image', 'src/main/webapp/tw/stationimages/OTTER_FALLS/2024/06/01/12/OTTER_FALLS-20240601120000.jpg');
INSERT INTO DataType(id, standard, code) VALUES
	(201, 'SHEF-PE', 'HG'), (202, 'SHEF-PE', 'QR'), (203, 'SHEF-PE', 'TA'), (204, 'SHEF-PE', 'VB'),
	(205, 'SHEF-PE', 'TW'), (206, 'SHEF-PE', 'UD'), (207, 'SHEF-PE', 'US');
INSERT INTO EngineeringUnit(unitAbbr, name, family, measures) VALUES
	('m', 'Meters', 'Metric', 'Length'), ('cms', 'Cubic meters per second', 'Metric', 'Volume flow'),
	('degC', 'Degrees Celsius', 'Metric', 'Temperature'), ('volts', 'Volts', 'universal', 'Voltage'),
	('deg', 'Degrees', 'universal', 'Angle'), ('mps', 'Meters per second', 'Metric', 'Velocity');

DO $$ BEGIN PERFORM create_data_table('0007'); END $$;
INSERT INTO tsdb_data_tbl_numbers VALUES (7, 13, 113880, now());
INSERT INTO tsdb_data_desc(data_id, site_id, ts_name, interval_code, duration_code, statistics_code,
	table_number, units_abbr, data_type_id) VALUES
	(2011, 201, 'Elev', 'hour', 'hour', 'inst', 7, 'm', 201),
	(2012, 201, 'Flow', 'hour', 'hour', 'inst', 7, 'cms', 202),
	(2013, 201, 'AirTemp', 'hour', 'hour', 'inst', 7, 'degC', 203),
	(2014, 201, 'Battery', 'hour', 'hour', 'inst', 7, 'volts', 204),
	(2015, 201, 'WaterTemp', 'hour', 'hour', 'inst', 7, 'degC', 205),
	(2016, 201, 'WindDir', 'hour', 'hour', 'inst', 7, 'deg', 206),
	(2017, 201, 'WindSpeed', 'hour', 'hour', 'inst', 7, 'mps', 207),
	(2021, 202, 'Elev', 'hour', 'hour', 'inst', 7, 'm', 201),
	(2022, 202, 'Flow', 'hour', 'hour', 'inst', 7, 'cms', 202),
	(2031, 203, 'Elev', 'hour', 'hour', 'inst', 7, 'm', 201),
	(2032, 203, 'Flow', 'hour', 'hour', 'inst', 7, 'cms', 202),
	(2033, 203, 'AirTemp', 'hour', 'hour', 'inst', 7, 'degC', 203),
	(2041, 204, 'Flow', 'hour', 'hour', 'inst', 7, 'cms', 202);
INSERT INTO tsdb_data_desc_property VALUES (2012, 'order', '1'), (2011, 'order', '2'), (2022, 'order', '3'), (2021, 'order', '4');

-- Hourly values: each series a daily wave around its own level; the latest Otter Falls flow is
-- flagged red-high (0x20) and has an alarm.
INSERT INTO tsdb_data_0007(data_id, samp_time, value, flags)
SELECT d.id, t, round((d.base + d.amp * sin(extract(epoch FROM t) / 13751.0 + d.id))::numeric, 2), 0
FROM (VALUES (2011, 200, 10), (2012, 250, 120), (2013, 12, 8), (2014, 12.6, 0.4), (2015, 9, 2),
	(2016, 180, 170), (2017, 6, 4), (2021, 120, 5), (2022, 180, 60), (2031, 150, 8), (2032, 300, 90),
	(2033, 14, 6), (2041, 90, 30)) AS d(id, base, amp),
	generate_series(date_trunc('hour', now() AT TIME ZONE 'UTC') - interval '8 days',
		date_trunc('hour', now() AT TIME ZONE 'UTC'), interval '1 hour') AS t;
UPDATE tsdb_data_0007 SET value = 455, flags = 32
	WHERE data_id = 2012 AND samp_time = date_trunc('hour', now() AT TIME ZONE 'UTC');
UPDATE tsdb_data_0007 SET flags = 16
	WHERE data_id = 2032 AND samp_time = date_trunc('hour', now() AT TIME ZONE 'UTC');
INSERT INTO tsdb_severity(severity_id, severity_name) VALUES (201, 'critical-North Plants');
INSERT INTO tsdb_alarm_assertion VALUES (2012, 1, 201, 32, 'OTTER_FALLS Flow 455 exceeds critical limit of 400 cms',
	date_trunc('hour', now() AT TIME ZONE 'UTC'), NULL);

-- Groups: the plant group holds the two river systems and 'All Systems'; the client's group
-- holds its free and paid sites.
INSERT INTO tsdb_group(group_id, group_name, group_type, group_description) VALUES
	(201, 'North Plants', 'plant group', 'Plants of the north'),
	(202, 'Otter River', 'river system', 'Otter River sites'),
	(203, 'Pike River', 'river system', 'Pike River sites'),
	(204, 'All Systems', 'river system', 'Every river system'),
	(205, 'North Hydro', 'galrorio', 'Sites of the client North Hydro'),
	(206, 'North Hydro free', 'free', 'Free sites'),
	(207, 'North Hydro paid', 'paid', 'Paid sites');
INSERT INTO tsdb_group_member_site VALUES (202, 201), (202, 202), (203, 203), (203, 204), (206, 201), (207, 203);
INSERT INTO tsdb_group_member_group VALUES (201, 202, 'A'), (201, 203, 'A'), (201, 204, 'A'),
	(204, 202, 'A'), (204, 203, 'A'), (205, 206, 'A'), (205, 207, 'A');

-- Station page: the platform of Otter Falls with its sensors and transport media.
INSERT INTO PlatformConfig(id, name, description) VALUES (201, 'OTTER-CFG', 'Stage, flow and weather');
INSERT INTO ConfigSensor VALUES (201, 1, 'Elev', 'F', 3600, 0), (201, 2, 'Flow', 'F', 3600, 0),
	(201, 3, 'AirTemp', 'V', 900, 0);
INSERT INTO ConfigSensorProperty VALUES (201, 1, 'unit', 'm'), (201, 2, 'unit', 'cms'), (201, 3, 'unit', 'degC');
INSERT INTO Platform(id, agency, siteId, configId, description) VALUES (201, 'NH', 201, 201, 'Otter Falls logger');
INSERT INTO TransportMedium(platformId, mediumType, mediumId) VALUES
	(201, 'goes-self-timed', 'CE1234AB'), (201, 'data-logger', 'OF-01');

-- Seasons of the plant group (seasons editor), client, login and administrator.
INSERT INTO tsdb_property VALUES ('North Plants-Spring', 'Mar 01 00:00:00 May 31 23:59:59'),
	('North Plants-Summer', 'Jun 01 00:00:00 Aug 31 23:59:59');
INSERT INTO galrorio_client VALUES (201, 'North Hydro', '1 River Road', '555 0100', 205, 'Y', 'America/Toronto', 'tsdb');
INSERT INTO sw_client_property VALUES (201, 'latitude', '45.0'), (201, 'longitude', '-75.6'), (201, 'zoom', '7');
INSERT INTO galrorio_user VALUES (201, 'demo', 'demo', 'N', '555 0101', 'demo@hydromet.test', 201);
INSERT INTO galrorio_admin VALUES ('admin', 'admin');
