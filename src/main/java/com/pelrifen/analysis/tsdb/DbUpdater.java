/*
 * Brings a Tempest time-series database up to DECODES schema revision 8 and TSDB schema revision
 * 6. doUpdate sets the order of work. First killDaemons removes the scheduler lock file and
 * releases computation-process locks. Then upgradeDecodesDb and upgradeTsdb apply version-gated
 * SQL through execute, which echoes each statement to the ShowsProgress sink and reports failures
 * instead of throwing. After the TSDB schema steps, the dependency table is repopulated and a
 * default IncrementalPrecip algorithm record is written if it is absent.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.util.ShowsProgress;

import decodes.tsdb.DbAlgoParm;
import decodes.tsdb.DbCompAlgorithm;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TsdbCompLock;

import ilex.util.EnvExpander;

import java.io.File;

/**
* Class encapsulates upgrade to latest DB revision level.
*/
public class DbUpdater
{
	/**
	 * Written into DecodesDatabaseVersion and tsdb_database_version at the end of each upgrade,
	 * whichever gated blocks actually ran.
	 */
	static final int latestDecodesRev = 8;
	static final int latestTsdbRev = 6;
	/**
	 * Connection used for every statement; upgradeTsdb also reads its tsdbVersion field and
	 * refreshes it after the update.
	 */
	TempestTsdb theDb;
	ShowsProgress prog;

	/**
	 * Builds a new DbUpdater for the specified database.
	 * The specified ShowsProgress will receive messages indicating the progress
	 * of the database update operation.
	 */
	public DbUpdater(TempestTsdb theDb, ShowsProgress prog)
	{
		this.theDb = theDb;
		this.prog = prog;
	}

	/** Executes the passed statement -- ensures failed statements are non-fatal. */
	protected void execute(String stmt)
	{
		// Echoing the SQL before running it lets the progress log show which statement a following
		// failure message belongs to.
		progress(stmt);
		try
		{
			// Each statement is committed on its own, so statements that succeed stay applied even
			// if a later one fails. A failure, such as adding a column that already exists, is
			// only reported and the upgrade goes on.
			theDb.doModify(stmt);
			theDb.commit();
		}
		catch (Exception e)
		{
			progress("Statement Failed: " + e);
		}
	}
	
	/** Passes a progress message to the ShowsProgress object. */
	public void progress(String msg)
	{
		prog.progress(msg);
	}
	
	/**
	 * Locks are cleared before any schema change, and the DECODES tables are upgraded before the
	 * TSDB tables.
	 */
	public void doUpdate()
	{
		killDaemons();
		upgradeDecodesDb();
		upgradeTsdb();
		progress("You are strongly advised to restart the system after updating the database!!!");
	}

	/**
	 * Makes a best-effort attempt to kill any running data processes.
	 * First checks for a running scheduler via its scheduler.lock file.
	 * Then checks for loading-app locks in the database.
	 */
	public void killDaemons()
	{
		int nKilled = 0;
		// (1) first look for a lock file indicating a running scheduler, delete it.
		File f = new File(EnvExpander.expand("$DCSTOOL_HOME/scheduler.lock"));
		// Deleting the lock file counts as one kill, which alone is enough to trigger the pause
		// below.
		if (f.exists())
		{
			f.delete();
			nKilled++;
		}
		
		// A failure to list locks is reported but does not stop the upgrade, and a failure to
		// release one lock does not stop the others from being released.
		try
		{
			// (2) For each loading app ID in a lock state, release the lock.
			for(TsdbCompLock lock : theDb.getAllCompProcLocks())
			{
				progress("Releasing lock for procID=" + lock.getAppId() 
					+ ", running on host " + lock.getHost());
				try
				{
					theDb.releaseCompProcLock(lock);
					nKilled++;
				}
				catch(Exception ex)
				{
					progress("Failed to release lock for procID=" + lock.getAppId() 
						+ ", running on host " + lock.getHost() + ": " + ex);
				}
			}
		}
		catch(Exception ex)
		{
			progress("Cannot list loading application ID locks: " + ex);
		}
		// Pauses 10000 ms only when at least one lock file or database lock was released. An
		// interruption just ends the pause early and the upgrade continues.
		if (nKilled > 0)
		{
			progress(nKilled + " locks released -- will pause 10 sec.");
			try
			{
				Thread.sleep(10000L);
			}
			catch(InterruptedException ex)
			{
				progress("Pause interrupted: " + ex);
			}
		}
	}
	
	/**
	 * Upgrades the DECODES tables from the current database version to the latest.
	 */
	public void upgradeDecodesDb()
	{
		// The version checks are cumulative, not else-if. For example, a database at version 5
		// runs all three blocks, one at version 6 runs only the <7 and <8 blocks, and one at 8
		// runs none but still gets the final version update.
		int dbVer = theDb.getDecodesDatabaseVersion();
		if (dbVer < 6)
		{
			// The <6 block moves columns between tables: dataorder goes from TransportMedium to
			// DecodesScript, maxDecimals goes from RoundingRule to DataPresentation, and sensor
			// data types go from ConfigSensor into the new ConfigSensorDataType.
			execute("ALTER TABLE DecodesScript ADD COLUMN dataorder CHAR");
			execute("ALTER TABLE TransportMedium DROP COLUMN DataOrder");
			execute("ALTER TABLE TransportMedium ADD COLUMN TimeAdjustment integer");
			execute("ALTER TABLE TransportMedium ADD COLUMN preamble CHAR");
			execute("CREATE TABLE PlatformProperty ( PlatformId INTEGER NOT NULL"
				+ ", name VARCHAR(24) NOT NULL, value VARCHAR(240) NOT NULL )");
			execute("ALTER TABLE Site ADD COLUMN elevation DOUBLE PRECISION");
			execute("ALTER TABLE Site ADD COLUMN elevUnitAbbr VARCHAR(24)");
			execute("ALTER TABLE Site ADD COLUMN description VARCHAR(800)");
			execute("DROP TABLE DatabaseVersion");
			execute("ALTER TABLE NetworkList ADD COLUMN lastModifyTime TIMESTAMP WITH TIME ZONE");
			// New columns are filled before NOT NULL is set on them, since existing rows would
			// otherwise violate the constraint.
			execute("UPDATE NetworkList SET lastModifyTime = current_timestamp");
			execute("ALTER TABLE NetworkList ALTER COLUMN lastModifyTime SET NOT NULL");
			execute("ALTER TABLE Enum ADD COLUMN defaultValue VARCHAR(24)");
			execute("ALTER TABLE EnumValue ADD COLUMN sortNumber INTEGER");
			execute("ALTER TABLE RoundingRule DROP COLUMN maxDecimals");
			execute("ALTER TABLE DataPresentation ADD COLUMN maxDecimals INTEGER");
			execute("UPDATE DataPresentation SET maxDecimals = 3");
			execute("ALTER TABLE DataPresentation ALTER COLUMN maxDecimals SET NOT NULL");
			execute("CREATE TABLE ConfigSensorDataType ( configId INTEGER NOT NULL"
				+ ", sensorNumber INTEGER NOT NULL, dataTypeId INTEGER NOT NULL)");
			// Rows are copied into ConfigSensorDataType before dataTypeId is dropped from
			// ConfigSensor; doing these in the other order would lose the data.
			execute("INSERT INTO ConfigSensorDataType SELECT configId, sensorNumber"
				+ ", datatypeId from ConfigSensor");
			execute("ALTER TABLE ConfigSensor DROP COLUMN dataTypeId");
		}
		
		if (dbVer < 7)
		{
			execute("ALTER TABLE Platform ADD COLUMN platformDesignator VARCHAR(24)");
			execute("ALTER TABLE PlatformSensor ADD COLUMN dd_nu INTEGER");
			execute("ALTER TABLE TransportMedium ADD COLUMN timeZone VARCHAR(64)");
			execute("ALTER TABLE SiteName ADD COLUMN dbNum VARCHAR(2)");
			execute("ALTER TABLE SiteName ADD COLUMN agency_cd VARCHAR(5)");
			// The version table is created and given a row here, so the UPDATE at the end of the
			// method has a row to change.
			execute("CREATE TABLE DecodesDatabaseVersion ( version INTEGER NOT NULL, options VARCHAR(400))");
			execute("INSERT INTO DecodesDatabaseVersion VALUES(8, NULL)");
		}
		if (dbVer < 8)
		{
			execute("CREATE TABLE SITE_PROPERTY ( site_id INTEGER NOT NULL,"
				+" prop_name VARCHAR(24) NOT NULL, prop_value VARCHAR(240) NOT NULL )");
			execute("CREATE UNIQUE INDEX Site_Property_IdNameIdx on SITE_PROPERTY "
				+"(site_id, prop_name)");
		}
		// Runs on every call and sets the stored version to latestDecodesRev, whatever value an
		// earlier block inserted.
		execute("UPDATE DecodesDatabaseVersion SET version = " + latestDecodesRev);
	}
	
	public void upgradeTsdb()
	{
		// Gated on theDb.tsdbVersion and cumulative like the DECODES steps; for example, version 4
		// runs both the <5 and the <6 blocks.
		if (theDb.tsdbVersion < 3)
			execute("ALTER TABLE CP_COMP_TASKLIST ADD COLUMN source_id INTEGER");
		if (theDb.tsdbVersion < 4)
			execute("ALTER TABLE CP_COMP_TASKLIST ADD COLUMN fail_time TIMESTAMP WITH TIME ZONE");
		if (theDb.tsdbVersion < 5)
		{
			execute("CREATE TABLE CP_COMP_DEPENDS (SITE_DATATYPE_ID INTEGER NOT NULL,"
				+" COMPUTATION_ID INTEGER NOT NULL)");
			execute("CREATE UNIQUE INDEX CP_COMP_DEPENDS_IDX ON CP_COMP_DEPENDS"
				+"(SITE_DATATYPE_ID, COMPUTATION_ID)");
			execute("ALTER TABLE CP_COMP_TS_PARM ADD COLUMN DATATYPE_ID INTEGER DEFAULT NULL");
			execute("ALTER TABLE CP_COMP_TS_PARM ADD COLUMN GROUP_ID INTEGER DEFAULT NULL");
			// Installs a PL/pgSQL trigger function. When fired, it queues one CP_COMP_TASKLIST row
			// for each distinct loading application whose computation depends on the changed data
			// id. Deletes use OLD values with delete flag Y, and other operations use NEW values
			// with N. Quotes inside the body are doubled because the body is itself a
			// single-quoted SQL string.
			execute(
"CREATE OR REPLACE FUNCTION new_ts_data () RETURNS TRIGGER AS '\n" +
"DECLARE \n" +
"\tapp_id_rec RECORD; \n" +
"\tdel_flag CHAR; \n" +
"\tsdi INTEGER; \n" +
"\tdval DOUBLE PRECISION; \n" +
"\tdtime TIMESTAMP; \n" +
"\tdflag INTEGER; \n" +
"\tsrc_id INTEGER; \n" +
"BEGIN \n" +
"\tIF TG_OP = ''DELETE'' THEN \n" +
 "\t\tdel_flag := ''Y''; \n" +
"\t\tsdi := OLD.data_id; \n" +
"\t\tdval := OLD.value; \n" +
"\t\tdtime := OLD.samp_time; \n" +
"\t\tdflag := OLD.flags; \n" +
"\t\tsrc_id := OLD.source_id; \n" +
"\tELSE \n" +
 "\t\tdel_flag := ''N''; \n" +
"\t\tsdi := NEW.data_id; \n" +
"\t\tdval := NEW.value; \n" +
"\t\tdtime := NEW.samp_time; \n" +
"\t\tdflag := NEW.flags; \n" +
"\t\tsrc_id := NEW.source_id; \n" +
"\tEND IF; \n" +
"\tFOR app_id_rec IN  \n" +
"\t\tSELECT DISTINCT LOADING_APPLICATION_ID  \n" +
"\t\tfrom CP_COMP_DEPENDS, CP_COMPUTATION \n" +
"\t\twhere CP_COMP_DEPENDS.SITE_DATATYPE_ID = sdi \n" +
"\t\tand CP_COMP_DEPENDS.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID \n" +
"\tLOOP \n" +
"\t\tINSERT INTO cp_comp_tasklist(record_num, loading_application_id,  \n" +
"\t\t\tsite_datatype_id, value, date_time_loaded, start_date_time,  \n" +
"\t\t\tdelete_flag, flags, source_id) \n" +
"\t\t\tVALUES (nextval(''CP_COMP_TASKLISTIdSeq''),  \n" +
"\t\t\t\tapp_id_rec.LOADING_APPLICATION_ID,  \n" +
"\t\t\t\tsdi, dval, now(), dtime, del_flag, dflag, src_id); \n" +
"\tEND LOOP; \n" +
"\tIF TG_OP = ''DELETE'' THEN \n" +
"\t\tRETURN OLD; \n" +
"\tELSE \n" +
"\t\tRETURN NEW; \n" +
"\tEND IF; \n" +
"END; \n" +
"' LANGUAGE 'plpgsql'\n"
			);
		}
		if (theDb.tsdbVersion < 6)
		{
			execute("ALTER TABLE tsdb_group ADD COLUMN db_office_code INTEGER");
			execute("ALTER TABLE tsdb_group_member_group ADD COLUMN include_group VARCHAR(1) DEFAULT 'Y'");
			execute("CREATE TABLE tsdb_group_member_other ( group_id INTEGER NOT NULL,"
				+ " member_type VARCHAR(24) NOT NULL, member_value VARCHAR(200) NOT NULL,"
				+ " PRIMARY KEY (group_id, member_type, member_value) )");
			// Interval and statistics-code members are copied into the combined
			// tsdb_group_member_other table, labelled by member_type, before the interval table is
			// dropped.
			execute("insert into tsdb_group_member_other select group_id, 'Interval', interval_code "
				+ "from tsdb_group_member_interval ");
			execute("insert into tsdb_group_member_other select group_id, 'StatisticsCode', statistics_code from "
				+ "tsdb_group_member_statcode ");
			execute("drop table tsdb_group_member_interval");
			execute("ALTER TABLE cp_computation ADD COLUMN group_id INTEGER default -1");
			execute("ALTER TABLE cp_computation ADD COLUMN db_office_code INTEGER default -1");
			execute("ALTER TABLE CP_COMP_TS_PARM ADD COLUMN DELTA_T_UNITS VARCHAR(24)");
			execute("ALTER TABLE CP_ALGORITHM ADD COLUMN db_office_code INTEGER default -1");
			execute("ALTER TABLE cp_comp_property ALTER COLUMN prop_name TYPE VARCHAR(48)");
			execute("ALTER TABLE cp_algo_property ALTER COLUMN prop_name TYPE VARCHAR(48)");
			execute("create or replace view comps_using_algo (algorithm_id, num_comps_using) as "
				+ "select a.algorithm_id, count(1) from cp_algorithm a, cp_computation b "
				+ "where a.algorithm_id = b.algorithm_id group by a.algorithm_id");

		}
		// The version row is updated first, so that determineTsdbVersion re-reads the new value
		// and the printed version reflects what is stored.
		execute("UPDATE tsdb_database_version SET version = " + latestTsdbRev + ", description = 'time series db'");
		theDb.determineTsdbVersion();
		System.out.println("TSDB Database Version is now " + theDb.tsdbVersion);

		// Fill the CP_COMP_DEPENDS table:
		try
		{
			// CP_COMP_DEPENDS is filled only after the schema steps, since the table is created in
			// the <5 block. Any failure here, including an interrupted sleep, is only reported.
			Thread.sleep(3000L);
			progress("Populating CP_COMP_DEPENDS table.");
			theDb.makeCpCompDepends();
		}
		catch(Exception ex)
		{
			progress("Failed to populate CP_COMP_DEPENDS table: " + ex);
		}

		try
		{
			// The IncrementalPrecip algorithm is created only when this lookup throws
			// NoSuchObjectException. If the record exists nothing changes, and a read error skips
			// creation.
			theDb.getAlgorithm("IncrementalPrecip");
		}
		catch (DbIoException ex)
		{
			progress("Cannot read algorithm record: " + ex);
		}
		catch (NoSuchObjectException ex)
		{
			try
			{
				DbCompAlgorithm algo = new DbCompAlgorithm("IncrementalPrecip");
				algo.setExecClass("decodes.tsdb.algo.IncrementalPrecip");
				algo.setComment("Compute incremental precip from cumulative precip over a specified period."
					+ " Period determined by the interval of the output parameter, specificied in the "
					+ "computation record.");
				algo.setProperty("aggLowerBoundClosed", "true");
				algo.setProperty("aggUpperBoundClosed", "true");
				// One input parameter, cumulativePrecip, and one output, incrementalPrecip, with
				// role codes i and o.
				algo.addParm(new DbAlgoParm("cumulativePrecip", "i"));
				algo.addParm(new DbAlgoParm("incrementalPrecip", "o"));
				theDb.writeAlgorithm(algo);
			}
			catch (DbIoException e)
			{
				progress("Cannot write algorithm record: " 
					+ e);
			}
		}
	}
}
