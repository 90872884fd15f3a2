/*
 * Stores and retrieves per-time-series limit settings as computations in the time-series database:
 * value limits go in one computation, and rate-of-change limits go in another whose algorithm is
 * chosen by the check period. getAlgorithmIds resolves the algorithm IDs, the IN clause and the
 * LimitChecker application ID once per helper, and every read and write path triggers it when
 * needed. Reads turn matching computations back into Limits objects by loading their properties.
 * Writes reuse any computation a read found, rewrite its properties and parameter, and delete a
 * computation whose limits are no longer defined. After each computation write, sendLimits may
 * save a one-time schedule entry in the DCPCOM database carrying a compact limits string; the
 * limtsSent flag allows one send until it is cleared. Seasonal properties are cached from
 * tsdb_property by readSeasonProperty and written back as differences by writeSeasonProperty.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.lrgs.dcpcom.AuthenticationType;
import com.pelrifen.lrgs.dcpcom.DeviceType;
import com.pelrifen.lrgs.dcpcom.ProtocolType;
import com.pelrifen.lrgs.dcpcom.QueuedOperationType;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbReader;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.db.PlatformList;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import decodes.tsdb.ConstraintException;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class is used for retrieving, updating, creating and deleting 
 * limits information, which is comprised of a number of computations
 * linked to each time-series.
<pre>
    Value limits are stored in a computation using the "LimitsOnValue"
    algorithm. Rate-of-change limits are stored in a computation using one
    of the "LimitsOnROC_*" algorithms, chosen from limits.rateOfChangePeriod:
        LimitsOnROC_5min    (300 sec)
        LimitsOnROC_10min   (600 sec)
        LimitsOnROC_15min   (900 sec)
        LimitsOnROC_20min   (1200 sec)
        LimitsOnROC_30min   (1800 sec)
        LimitsOnROC_Hour    (3600 sec)
        LimitsOnROC_Day     (3600 sec*24)

    The computations are assigned to the 'LimitChecker' loading application.
</pre>
 */
public class LimitsHelper 
{
	/**
	 * Replaced by each sendLimits call and then used by getOperationList, which needs it set
	 * before it runs.
	 */
	DasDcpComDbReader reader;
    /**
     * Cache of tsdb_property rows, filled by readSeasonProperty and compared against by
     * writeSeasonProperty, which needs it filled first.
     */
    private Properties seasonProp; //to store seasonal properties 

    private TempestTsdb tsdb;
	/**
	 * Each ID stays -1 until getAlgorithmIds finds an algorithm of the matching name; -1 is also
	 * what getRocAlgoIdForPeriod returns for "no algorithm".
	 */
	private int valueAlgoId;
	private int roc_5min_AlgoId;
	private int roc_10min_AlgoId;
	private int roc_15min_AlgoId;
	private int roc_20min_AlgoId;
	private int roc_30min_AlgoId;
	private int roc_hour_AlgoId;
	private int roc_day_AlgoId;
	private int limitCheckerAppId;
	/**
	 * Holds "IN (id,...)" listing every limits algorithm ID found; it stays null when none exists,
	 * which makes the read methods return empty results.
	 */
	private String inClause = null;
	/**
	 * Set only after both lookups in getAlgorithmIds succeed, so a failed lookup is retried on the
	 * next call and a successful one is never repeated.
	 */
	private boolean haveAlgorithmIds = false;
	/**
	 * Once true, sendLimits does nothing; a successful send sets it, and the list form of
	 * writeLimits or setLimtsSent clears it.
	 */
	private boolean limtsSent = false;
	/**
	 * Both are rebuilt by each readAllLimits call; the map groups Limits by the seasonName
	 * computation property and is filled by saveMultipleLimits.
	 */
	private ArrayList<Limits> limitsArray;
	private HashMap<String,Limits>  limitHashMap;
	public static final String LimitsOnROC_algoName = "LimitsOnROC";
	public static final String LimitsOnValue_algoName = "LimitsOnValue";
	

    /**
     * CONSTRUCTOR
     * Saves the reference to the Tsdb, but doesn't do any other work 
     * until readLimits, writeLimits, or deleteLimits is called. The Tsdb
     * must be connected. 
     * @param tsdb
     */
    public LimitsHelper(TempestTsdb tsdb)
    {
        // No database work happens here; the -1 values below mean not yet looked up, and
        // getAlgorithmIds replaces them.
        this.tsdb = tsdb;
        valueAlgoId = -1;
        roc_5min_AlgoId = -1;
        roc_10min_AlgoId = -1;
        roc_15min_AlgoId = -1;
        roc_20min_AlgoId = -1;
        roc_30min_AlgoId = -1;
        roc_hour_AlgoId = -1;
        roc_day_AlgoId = -1;
        limitCheckerAppId = -1;
    }

    /**
     * Doubles single quotes so the value can be embedded in a SQL string literal.
     */
    private static String sqlEscape(String s)
    {
        // Example: O'Neil becomes O''Neil, so the quote cannot end the SQL literal early.
        return s == null ? null : s.replace("'", "''");
    }

	/**
	 * Reads all limits for a single output data.
	 * @param outDataId the output data ID
	 * @return the Limits object
	 * @throws DbIoException
	 */
	public Limits readLimits(int outDataId)
		throws DbIoException
	{
		Limits ret = new Limits(outDataId);
		// A null inClause means the IDs are not loaded yet or no limits algorithm exists; in the
		// second case the result is a Limits holding only the data ID.
		if (inClause == null)
		{
            getAlgorithmIds();
            if (inClause == null)
                return ret;
		}
		
        // Finds every computation that has a time-series parameter on this data ID and uses one of
        // the limits algorithms; season is not considered, so seasonal computations match too.
        String q = 
          "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID "
          + "FROM CP_COMPUTATION, CP_COMP_TS_PARM "
          + "WHERE CP_COMPUTATION.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID"
          + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = " + outDataId 
          + " AND CP_COMPUTATION.ALGORITHM_ID " + inClause;
    	ResultSet rs;
        try
        {
        	rs = tsdb.doQuery2(q);
        	// Every matching computation is loaded and its properties are copied onto the same
        	// Limits, so when several match, later rows overwrite fields set by earlier ones.
        	while(rs != null && rs.next())
            {
        		int compId = rs.getInt(1);
        		DbComputation comp = tsdb.getComputationById(compId);
                if (comp == null)
                    continue;
                
                // Copies the computation's properties onto the matching Limits fields.
                PropertiesUtil.loadFromProps(ret, comp.getProperties());
                int algoId = comp.getAlgorithmId();
                
                // Any algorithm other than LimitsOnValue here must be one of the ROC algorithms,
                // because the query kept only the inClause IDs.
                if (comp.getAlgorithmId() == valueAlgoId)
                {
                    ret.valueComp = comp;
                    ret.valueLimitsEnabled = ret.valueComp.isEnabled();
                }
                else
                {
                    ret.rocComp = comp;
                    ret.rocLimitsEnabled = ret.rocComp.isEnabled();
                    // Recovers the period in seconds from the algorithm as the inverse of
                    // getRocAlgoIdForPeriod; for example, the 15-minute algorithm gives 900.
                    if (algoId == roc_5min_AlgoId)
                        ret.rateOfChangePeriod = 300;
                    else if (algoId == roc_10min_AlgoId)
                        ret.rateOfChangePeriod = 600;
                    else if (algoId == roc_15min_AlgoId)
                        ret.rateOfChangePeriod = 900;
                    else if (algoId == roc_20min_AlgoId)
                        ret.rateOfChangePeriod = 1200;
                    else if (algoId == roc_30min_AlgoId)
                        ret.rateOfChangePeriod = 1800;
                    else if (algoId == roc_hour_AlgoId)
                        ret.rateOfChangePeriod = 3600;
                    else if (algoId == roc_day_AlgoId)
                        ret.rateOfChangePeriod = 3600 * 24;
                }
            }
        }
        catch (NoSuchObjectException ex)
        {
            // A computation that cannot be found by ID only logs a warning, and the partly filled
            // Limits is still returned; any other failure becomes a DbIoException.
            tsdb.warning("readLimits: " + ex);
        }
        catch (Exception ex)
        {
            throw new DbIoException("readLimits: Cannot read limit/comp info: " + ex);
        }
        return ret;
	}
	
    /**
     * Reads the Limits for the Data Id and Season Name
     * @param outDataId the Data Id
     * @param seasonName the Season Name
     * @return a single limits object
     * @throws DbIoException
     */
    public Limits readLimits(int outDataId, String seasonName)
        throws DbIoException
    {
        Limits ret = new Limits(outDataId);
        if (inClause == null)
        {
            getAlgorithmIds();
            if (inClause == null)
                return ret;
        }
        
        // Same as the single-ID query plus a join on CP_COMP_PROPERTY, keeping only computations
        // that have some property, of any name, whose value equals the season name quoted through
        // sqlEscape.
        String q = 
          "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID "
          + "FROM CP_COMPUTATION, CP_COMP_TS_PARM , CP_COMP_PROPERTY "
          + "WHERE CP_COMPUTATION.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID"
          + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = " + outDataId 
          + " AND CP_COMPUTATION.ALGORITHM_ID " + inClause
          + "AND CP_COMP_PROPERTY.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID " 
          + "AND CP_COMP_PROPERTY.PROP_VALUE = '" + sqlEscape(seasonName) + "'";
        
        ResultSet rs;
        try
        {
            rs = tsdb.doQuery2(q);
            // Rows are merged onto one Limits exactly as in readLimits(int), with later
            // computations overwriting earlier fields.
            while(rs != null && rs.next())
            {
                int compId = rs.getInt(1);
                DbComputation comp = tsdb.getComputationById(compId);
                if (comp == null)
                    continue;
                
                PropertiesUtil.loadFromProps(ret, comp.getProperties());
                int algoId = comp.getAlgorithmId();
                
                if (comp.getAlgorithmId() == valueAlgoId)
                {
                    ret.valueComp = comp;
                    ret.valueLimitsEnabled = ret.valueComp.isEnabled();
                }
                else
                {
                    ret.rocComp = comp;
                    ret.rocLimitsEnabled = ret.rocComp.isEnabled();
                    if (algoId == roc_5min_AlgoId)
                        ret.rateOfChangePeriod = 300;
                    else if (algoId == roc_10min_AlgoId)
                        ret.rateOfChangePeriod = 600;
                    else if (algoId == roc_15min_AlgoId)
                        ret.rateOfChangePeriod = 900;
                    else if (algoId == roc_20min_AlgoId)
                        ret.rateOfChangePeriod = 1200;
                    else if (algoId == roc_30min_AlgoId)
                        ret.rateOfChangePeriod = 1800;
                    else if (algoId == roc_hour_AlgoId)
                        ret.rateOfChangePeriod = 3600;
                    else if (algoId == roc_day_AlgoId)
                        ret.rateOfChangePeriod = 3600 * 24;
                }
            }
        }
        catch (NoSuchObjectException ex)
        {
            tsdb.warning("readLimits: " + ex);
        }
        catch (Exception ex)
        {
            throw new DbIoException("readLimits: Cannot read limit/comp info: " + ex);
        }
        return ret;
    }

    
    /**
     * Reads the Season info from the Database
     * @return a list of all Seasonal Properties.
     */
    public Properties readSeasonProperty()
    {
        // The cache is replaced on every call, so it mirrors the table as last read; a query
        // failure only logs a warning and returns the rows read before it.
        seasonProp = new Properties();
        ResultSet rs;
        try
        {
            rs = tsdb.doQuery2("SELECT  prop_name , prop_value FROM tsdb_property ");
            while(rs != null && rs.next())
            {
                // Every row of tsdb_property is taken, not just season rows; a repeated name keeps
                // its last value.
                seasonProp.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception ex)
        {
            tsdb.warning("readSeasonProperties: Cannot read season info: " + ex);
        }
        return seasonProp;
    }

    /**
     * Write Seasonal Properties to Database.
     * @param seasonprop Properties that need to be stored in database.
     * @throws DbIoException
     */
	public void writeSeasonProperty(Properties seasonprop) throws DbIoException {
		
		
		// A null argument writes nothing. seasonProp must already be filled by readSeasonProperty,
		// because each name is checked against that cache to choose INSERT, UPDATE or nothing.
		if(seasonprop != null)
		{
	        try
	        {
	            Enumeration<?> pnames = seasonprop.propertyNames();
	            while (pnames.hasMoreElements())
	            {
	                String pname = (String)pnames.nextElement();
	                String q = "";
	                // Example: cache {spring=3} and input {spring=4, fall=9} give an UPDATE for
	                // spring and an INSERT for fall; names found only in the cache are never
	                // deleted.
	                if(!seasonProp.containsKey(pname))
                	{
                    	q = "INSERT INTO TSDB_PROPERTY VALUES ('" + sqlEscape(pname) + "', '"
                                + sqlEscape(seasonprop.getProperty(pname)) + "')";                            
                	}
	                else
	                {
	                	if(!seasonProp.getProperty(pname).equals(seasonprop.getProperty(pname)))
	                	{
	                		q = "update TSDB_PROPERTY set prop_value = '"+sqlEscape(seasonprop.getProperty(pname)) + "' where prop_name ='" + sqlEscape(pname) + "'";
	                	}
	                }
	                // An empty query means the value is unchanged, so no statement runs for this
	                // name.
	                if (q.length() == 0)
	                	continue;
	                tsdb.doModify(q,true); 
	                // Commits after each property, so an exception part way leaves earlier
	                // properties stored; the cache is updated only after the commit, so it keeps
	                // matching the table.
	                tsdb.commit();
	                seasonProp.setProperty(pname, seasonprop.getProperty(pname));
	            }            
	        }
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new DbIoException("write seasonal limits: Cannot write seasonal limits info: " + ex);
			}	
		}
		
            
    }
	
    /**
     * Reads all limits for a single output data
     * @param outDataId the output data ID
     * @return the Limits object array
     * @throws DbIoException
     */
    public ArrayList<Limits> readAllLimits(int outDataId)
            throws DbIoException {
        // Fresh collections are made on each call; the returned list is this field, so a later
        // call replaces the list instead of changing one already handed out.
        limitsArray = new ArrayList<Limits>();
        limitHashMap = new HashMap<String,Limits>();

        // This is the default Limits for computations without a seasonName; if no computation has
        // one, this single object is the result.
        Limits ret = new Limits(outDataId);

        if (inClause == null) {
            getAlgorithmIds();
            // With no limits algorithms the list comes back empty, whereas readLimits returns a
            // Limits object.
            if (inClause == null)
                return limitsArray;
        }

        String q = "SELECT DISTINCT CP_COMPUTATION.COMPUTATION_ID "
                + "FROM CP_COMPUTATION, CP_COMP_TS_PARM "
                + "WHERE CP_COMPUTATION.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID"
                + " AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = " + outDataId
                + " AND CP_COMPUTATION.ALGORITHM_ID " + inClause;

        ResultSet rs;
        try {
            rs = tsdb.doQuery2(q);
            while (rs != null && rs.next()) {
                int compId = rs.getInt(1);

                DbComputation comp = tsdb.getComputationById(compId);
                if (comp == null)
                    continue;

                // Picks the Limits for this computation's season and creates one the first time a
                // season appears; a computation without seasonName loads into whichever Limits the
                // previous row used.
                if (comp.getProperties().getProperty("seasonName") != null) {
                    if (limitHashMap.containsKey(comp.getProperties().getProperty("seasonName"))) {
                        ret = limitHashMap.get(comp.getProperties().getProperty("seasonName"));
                    } else {
                        ret = new Limits(outDataId);
                    }
                }
                saveMultipleLimits(comp, ret);
            }
        } catch (NoSuchObjectException ex) {
            tsdb.warning("readLimits: " + ex);
        } catch (Exception ex) {
            throw new DbIoException("readLimits: Cannot read limit/comp info: "
                    + ex);
        }

        // If any season was seen, the result holds the map's Limits, one per season in HashMap
        // order; otherwise it holds the single default object.
        if(limitHashMap.size()>=1){
            limitsArray.clear();
            limitsArray.addAll(limitHashMap.values());
        }else
            limitsArray.add(ret);
        
        return limitsArray;
    }

    /**
     * Saves the limits for a particular season iteratively.
     * @param comp Computation object
     * @param ret Limit object
     */
    private void saveMultipleLimits(DbComputation comp, Limits ret) {
        // Copies every property onto ret and sets the value or ROC computation and period just as
        // readLimits does; when a seasonName is present, ret is stored under it so later rows of
        // that season update the same object.
        PropertiesUtil.loadFromProps(ret, comp.getProperties());
        int algoId = comp.getAlgorithmId();

        if (comp.getAlgorithmId() == valueAlgoId) {
            ret.valueComp = comp;
            ret.valueLimitsEnabled = ret.valueComp.isEnabled();
        } else {
            ret.rocComp = comp;
            ret.rocLimitsEnabled = ret.rocComp.isEnabled();
            if (algoId == roc_5min_AlgoId)
                ret.rateOfChangePeriod = 300;
            else if (algoId == roc_10min_AlgoId)
                ret.rateOfChangePeriod = 600;
            else if (algoId == roc_15min_AlgoId)
                ret.rateOfChangePeriod = 900;
            else if (algoId == roc_20min_AlgoId)
                ret.rateOfChangePeriod = 1200;
            else if (algoId == roc_30min_AlgoId)
                ret.rateOfChangePeriod = 1800;
            else if (algoId == roc_hour_AlgoId)
                ret.rateOfChangePeriod = 3600;
            else if (algoId == roc_day_AlgoId)
                ret.rateOfChangePeriod = 3600 * 24;
        }
        if (comp.getProperties().getProperty("seasonName") != null)
            limitHashMap.put(comp.getProperties()
                    .getProperty("seasonName"), ret);
    }
	
    /**
     * Queries the DB and sets the algorithm ID fields for use by readLimits, 
     * writeLimits and deleteLimits
     * @throws DbIoException
     */
    public void getAlgorithmIds() throws DbIoException 
    {
        // Later calls return at once, including after a run that found no limits algorithms.
        if (haveAlgorithmIds)
            return;
        
        try {           
            // Names are matched without regard to case, and each match records its ID and adds it
            // to the list; for example, a 5-minute ROC algorithm with ID 12 and LimitsOnValue with
            // ID 15 give "IN (12,15)".
            ResultSet rs = tsdb.doQuery("SELECT ALGORITHM_ID, ALGORITHM_NAME from CP_ALGORITHM");
            StringBuilder sb = new StringBuilder();

			while (rs != null && rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2);				
				if (name.equalsIgnoreCase("LimitsOnROC_5min")) {
					roc_5min_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_10min")) {
					roc_10min_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_15min")) {
					roc_15min_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_20min")) {
					roc_20min_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_30min")) {
					roc_30min_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_Hour")) {
					roc_hour_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnROC_Day")) {
					roc_day_AlgoId = id;
					sb.append(id + ",");
				} else if (name.equalsIgnoreCase("LimitsOnValue")) {
					valueAlgoId = id;
					sb.append(id + ",");
				}
			}
			// Drops the trailing comma; if nothing matched, inClause stays null.
			int len = sb.length();
			if (len > 0) {
				--len;
				sb.setLength(len);
				inClause = "IN (" + sb.toString() + ")";
			}
        }
        catch (SQLException ex) {
            throw new DbIoException(
                    "getAlgorithmIds: Cannot read algorithm IDs: " + ex);
        }
        
        try {
            // Without a LimitChecker row, limitCheckerAppId stays -1, and computations are later
            // written with that app ID.
            ResultSet rs = tsdb.doQuery(
                "SELECT LOADING_APPLICATION_ID "
                + "FROM hdb_loading_application "
                + "WHERE LOADING_APPLICATION_NAME = 'LimitChecker'");
            if (rs != null && rs.next())
                limitCheckerAppId = rs.getInt(1);
            else
                tsdb.warning("No LimitChecker application, no limits will be checked!");
        }
        catch (SQLException ex) {
            throw new DbIoException(
                "getAlgorithmIds: Cannot read 'LimitChecker' app info: " + ex);
        }
        haveAlgorithmIds = true;
    }
	
	/**
	 * Writes limit info for a single season to database.
	 * Depending on the limits, this may create, delete or update 1 or 2 computations.
	 * 
	 * @param limits the limits object.
	 * @param outData the Timeseries Data Descriptor.
	 * @throws DbIoException
	 */
	public void writeLimits(Limits limits, DataDescriptor outData)
		throws DbIoException
	{
	    // Reads the existing computations for this data ID without regard to season, so their IDs
	    // are reused and the write updates them instead of adding copies; a -1 ID marks a
	    // computation not yet in the database.
	    Limits tempLimits = readLimits(outData.getDataId());
	    String seasonNameProp = "";
	    // Example: data ID 42 with season Winter gives "ValueLimits dataId=42 season=Winter" and
	    // "RocLimits dataId=42 season=Winter"; with no season the suffix is empty.
	    if(limits.getSeasonName() != null && limits.getSeasonName().length()>0)
	        seasonNameProp=" season="+limits.getSeasonName();
	    
	    if (tempLimits.valueComp != null)
	        limits.valueComp = tempLimits.valueComp;
	    else
	        limits.valueComp = new DbComputation(-1, "ValueLimits dataId=" + limits.getDataId()+seasonNameProp);

		if (tempLimits.rocComp != null)
            limits.rocComp = tempLimits.rocComp;
        else
            limits.rocComp = new DbComputation(-1, "RocLimits dataId=" + limits.getDataId()+seasonNameProp);
		
		// Names are reset even on reused computations, so they show the current season.
		limits.valueComp.setName("ValueLimits dataId=" + limits.getDataId()+seasonNameProp);
        limits.rocComp.setName("RocLimits dataId=" + limits.getDataId()+seasonNameProp);
        
        Properties props = limits.valueComp.getProperties();
        // Old properties are cleared so only what is stored now remains.
        props.clear();
        // One parameter on the limits' data ID, interval and statistics code is built here and
        // added to the computations written below, with its type set for each.
        DbCompParm dbParm = new DbCompParm("input", limits.getDataId(),
            outData.getIntervalCode(), outData.getStatisticsCode(), 0);

        if (limits.valueLimitsDefined())
        {
            // storeInProps writes every Limits field, and compactValueLimitsProps then removes
            // unset values and the ROC-only fields.
            PropertiesUtil.storeInProps(limits, props, null);
            compactValueLimitsProps(limits, props);
            dbParm.setAlgoParmType("i"); // "i" means input
            limits.valueComp.addParm(dbParm);
            limits.valueComp.setAlgorithmId(valueAlgoId);
            limits.valueComp.setEnabled(limits.valueLimitsEnabled);
            limits.valueComp.setAppId(limitCheckerAppId);
            
            // sendLimits runs only after the write and does nothing if limtsSent is already true;
            // this overload does not clear that flag.
            tsdb.writeComputation(limits.valueComp);
            sendLimits(outData,limits);

        }
        else if (limits.valueComp.getId() != -1)
        {
            // Value limits no longer defined on a computation already in the database cause its
            // deletion; a ConstraintException only logs a warning.
            try {
            	tsdb.deleteComputation(limits.valueComp.getId());
			} catch (ConstraintException ex) {
				tsdb.warning("writeLimits: cannot delete value comp id=" + limits.valueComp.getId()
					+ ": " + ex);
			}
        }
        props = limits.rocComp.getProperties();
        props.clear();
        // The period must be one of the supported second counts; any other period, or one whose
        // algorithm was not found, gives -1.
        int rocAlgoId = getRocAlgoIdForPeriod(limits.rateOfChangePeriod);
        if (limits.rocLimitsDefined())
        {
            // With no ROC algorithm ID, the ROC limits are not written and an existing ROC
            // computation is not deleted either.
            if (rocAlgoId == -1)
                tsdb.warning("Cannot store ROC limits for " 
                    + outData.getDisplayName()
                    + ": no algorithm ID for period " + limits.rateOfChangePeriod);
            else
            {
                PropertiesUtil.storeInProps(limits, props, null);
                compactROCLimitsProps(limits, props);
                dbParm.setAlgoParmType("id"); // "id" means difference-in-time
                limits.rocComp.addParm(dbParm);
                try {
                	// If the algorithm object cannot be loaded, a warning is logged and the
                	// computation is still written with the algorithm ID.
                	limits.rocComp.setAlgorithm(tsdb.getAlgorithmById(rocAlgoId));
				} catch (NoSuchObjectException ex) {
					tsdb.warning("writeLimits: cannot set roc algorithm for id ="
						+ rocAlgoId + ": " + ex);
				}
				limits.rocComp.setAlgorithmId(rocAlgoId);
                limits.rocComp.setEnabled(limits.rocLimitsEnabled);
                limits.rocComp.setAppId(limitCheckerAppId);
                tsdb.writeComputation(limits.rocComp);
                sendLimits(outData,limits);

            }
        }
        else if (limits.rocComp.getId() != -1)
        {
            try {
            	tsdb.deleteComputation(limits.rocComp.getId());
			} catch (ConstraintException ex) {
				tsdb.warning("writeLimits: cannot delete roc comp id=" + limits.rocComp.getId()
					+ ": " + ex);
			}
        }
	}
	
	/**
	 * Deletes all limit computations related to the passed output data.
	 * @param outDataId the output data.
	 * @throws DbIoException
	 */
	public void deleteLimits(int outDataId)
		throws DbIoException
	{
	    // Deletes the value and ROC computations that readLimits(int) returns; readLimits returns
	    // an object or throws.
	    Limits tempLimits = readLimits(outDataId);
	    if(tempLimits ==null)
	    	return;
	    // Each deletion is tried on its own, so a ConstraintException on the value computation
	    // does not stop the ROC deletion.
	    try
	    {
    	    if (tempLimits.valueComp != null && tempLimits.valueComp.getId() != -1)
    	        tsdb.deleteComputation(tempLimits.valueComp.getId());
	    }
	    catch(ConstraintException ex)
	    {
	        tsdb.warning("deleteLimits: cannot delete value comp id=" + tempLimits.valueComp.getId()
	            + ": " + ex);
	    }
	    try
	    {
    	    if (tempLimits.rocComp != null && tempLimits.rocComp.getId() != -1)
                tsdb.deleteComputation(tempLimits.rocComp.getId());
	    }
	    catch(ConstraintException ex)
	    {
	        tsdb.warning("deleteLimits: cannot delete roc comp id=" + tempLimits.rocComp.getId()
	            + ": " + ex);
	    }
	}

	/**
	 * Writes limits for all the seasons for the current time-series
	 * @param limits Multiple Limit Objects.
	 * @param outData Timeseries Descriptor 
	 * @throws DbIoException
	 */
    public void writeLimits(ArrayList<Limits> limits, DataDescriptor outData)
            throws DbIoException {
    	// Clears limtsSent so the first successful send in this call goes out; that send then
    	// blocks sends for the remaining seasons.
    	setLimtsSent(false);
        Limits tempLimits = null;
        // A list of one goes through the single-Limits writeLimits and its season-agnostic lookup;
        // the list must not be empty, because element 0 is read.
        if(limits.size()<=1)
        {
            writeLimits(limits.get(0), outData);
            return;
        }else{
            for(int i=0;i<limits.size();i++){
                // Seasons with a limit state of 0 are skipped.
                if(limits.get(i).getLimitState()==0)
                	continue;
                Limits limitAtI = limits.get(i);
                String seasonNameProp = "";
                if (limitAtI.getSeasonName() != null
                        && limitAtI.getSeasonName().length() > 0)
                    seasonNameProp = " season=" + limitAtI.getSeasonName();
    
                // A seasonal Limits looks up existing computations with the season-filtered query;
                // one without a season uses the general lookup.
                if(seasonNameProp.equals(""))
                    tempLimits = readLimits(outData.getDataId());
                else
                    tempLimits = readLimits(outData.getDataId(),
                            limits.get(i).getSeasonName());

                // New computations get a name without the season here, and the setName calls below
                // add it.
                if (tempLimits.valueComp != null)
                    limitAtI.valueComp = tempLimits.valueComp;
                else
                    limitAtI.valueComp = new DbComputation(-1,
                            "ValueLimits dataId=" + limitAtI.getDataId());
    
                if (tempLimits.rocComp != null)
                    limitAtI.rocComp = tempLimits.rocComp;
                else
                    limitAtI.rocComp = new DbComputation(-1, "RocLimits dataId="
                            + limitAtI.getDataId());
                
                limitAtI.valueComp.setName("ValueLimits dataId=" + limitAtI.getDataId() + seasonNameProp);
                limitAtI.rocComp.setName("RocLimits dataId=" + limitAtI.getDataId() + seasonNameProp);
                
                Properties props = limitAtI.valueComp.getProperties();
                props.clear();
                DbCompParm dbParm = new DbCompParm("input", limitAtI.getDataId(),
                    outData.getIntervalCode(), outData.getStatisticsCode(), 0);
                System.out.println(limitAtI.valueLimitsDefined()+" : " + limitAtI.valueComp.getId());
                if (limitAtI.valueLimitsDefined())
                {
                    PropertiesUtil.storeInProps(limitAtI, props, null);
                    compactValueLimitsProps(limitAtI, props);
                    dbParm.setAlgoParmType("i"); // "i" means input
                    limitAtI.valueComp.addParm(dbParm);
                    limitAtI.valueComp.setAlgorithmId(valueAlgoId);
                    limitAtI.valueComp.setEnabled(limitAtI.valueLimitsEnabled);
                    limitAtI.valueComp.setAppId(limitCheckerAppId);
                    tsdb.writeComputation(limitAtI.valueComp);
                    sendLimits(outData, limitAtI);
                }
                else if (limitAtI.valueComp.getId() != -1)
                {
                    try {
                        System.out.println("deleting computation");
                        tsdb.deleteComputation(limitAtI.valueComp.getId()); 
                    } catch (ConstraintException ex) {
                        tsdb.warning("writeLimits: cannot delete value comp id=" + limitAtI.valueComp.getId()
                                + ": " + ex);
                    }
                }
                props = limitAtI.rocComp.getProperties();
                props.clear();
                // ROC handling matches the single-Limits writeLimits: an unsupported period only
                // warns and leaves any existing ROC computation in place.
                int rocAlgoId = getRocAlgoIdForPeriod(limitAtI.rateOfChangePeriod);
                if (limitAtI.rocLimitsDefined())
                {
                    if (rocAlgoId == -1)
                        tsdb.warning("Cannot store ROC limits for " 
                            + outData.getDisplayName()
                            + ": no algorithm ID for period " + limitAtI.rateOfChangePeriod);
                    else
                    {
                        PropertiesUtil.storeInProps(limitAtI, props, null);
                        compactROCLimitsProps(limitAtI, props);
                        dbParm.setAlgoParmType("id"); // "id" means difference-in-time
                        limitAtI.rocComp.addParm(dbParm);
                        try {
                            limitAtI.rocComp.setAlgorithm(tsdb.getAlgorithmById(rocAlgoId));
                        } catch (NoSuchObjectException ex) {
                            tsdb.warning("writeLimits: cannot set roc algorithm for id ="
                                    + rocAlgoId + ": " + ex);
                        }
                            limitAtI.rocComp.setAlgorithmId(rocAlgoId);
                            limitAtI.rocComp.setEnabled(limitAtI.rocLimitsEnabled);
                            limitAtI.rocComp.setAppId(limitCheckerAppId);
                            tsdb.writeComputation(limitAtI.rocComp);
                            sendLimits(outData, limitAtI);
                    }
                }
                else if (limitAtI.rocComp.getId() != -1)
                {
                    try {
                        tsdb.deleteComputation(limitAtI.rocComp.getId()); 
                    } catch (ConstraintException ex) {
                        tsdb.warning("writeLimits: cannot delete roc comp id=" + limitAtI.rocComp.getId()
                                + ": " + ex);
                    }
                    
                }
            }
        }
    }

	/**
	 * Sets to null properties that have 'null' meaning.
	 * I.e. No point storing something that means 'no check'.
	 * @param limits the filled-in limits
	 * @param props the properties object to receive the compacted props.
	 */
	private void compactValueLimitsProps(Limits limits, Properties props)
	{
        // Unset limits hold sentinels: Double.MAX_VALUE for a high bound, Double.NEGATIVE_INFINITY
        // for a low bound and -1 for a severity ID; their properties are removed so the
        // computation stores only real checks.
        if (limits.redHighValue == Double.MAX_VALUE)
            props.remove("redHighValue");
        if (limits.redHighSeverityId == -1)
            props.remove("redHighSeverityId");

        if (limits.redLowValue == Double.NEGATIVE_INFINITY)
            props.remove("redLowValue");
        if (limits.redLowSeverityId == -1)
            props.remove("redLowSeverityId");

        if (limits.yellowHighValue == Double.MAX_VALUE)
            props.remove("yellowHighValue");
        if (limits.yellowHighSeverityId == -1)
            props.remove("yellowHighSeverityId");

        if (limits.yellowLowValue == Double.NEGATIVE_INFINITY)
            props.remove("yellowLowValue");
        if (limits.yellowLowSeverityId == -1)
            props.remove("yellowLowSeverityId");

        if (limits.rejectHighValue == Double.MAX_VALUE)
            props.remove("rejectHighValue");
        if (limits.rejectLowValue == Double.NEGATIVE_INFINITY)
            props.remove("rejectLowValue");
        
        // Rate-of-change fields belong to the ROC computation, and the enabled flags are carried
        // by the computation through setEnabled, so they are stripped; any property not named here
        // stays.
        props.remove("highRateOfChange");
        props.remove("lowRateOfChange");
        props.remove("rateOfChangePeriod");
        props.remove("valueLimitsEnabled");
        props.remove("rocLimitsEnabled");
        props.remove("rateOfChangeSeverityId");
	}

    private void compactROCLimitsProps(Limits limits, Properties props)
    {
        // The period is not stored as a property, because readLimits recovers it from the
        // algorithm ID.
        props.remove("rateOfChangePeriod");

        if (limits.highRateOfChange == Double.MAX_VALUE)
            props.remove("highRateOfChange");
        if (limits.lowRateOfChange == Double.NEGATIVE_INFINITY)
            props.remove("lowRateOfChange");
        
        if (limits.rateOfChangeSeverityId == -1)
            props.remove("rateOfChangeSeverityId");
        
		// Value-limit fields and both enabled flags belong elsewhere and are removed.
		props.remove("redHighValue");
		props.remove("redHighSeverityId");
		props.remove("redLowValue");
		props.remove("redLowSeverityId");
		props.remove("yellowHighValue");
		props.remove("yellowHighSeverityId");
		props.remove("yellowLowValue");
		props.remove("yellowLowSeverityId");
		props.remove("rejectHighValue");
		props.remove("rejectLowValue");
		props.remove("valueLimitsEnabled");
		props.remove("rocLimitsEnabled");
    }

    /**
     * Returns a pre-defined algorithm ID corresponding to the period in seconds.
     * @param period 
     * <ul>
     * <li>300 (5 min)</li>
     * <li>600 (10 min)</li>
     * <li>900 (15 min)</li>
     * <li>1200 (20 min)</li>
     * <li>1800 (30 min)</li>
     * <li>3600 (hour)</li>
     * <li>3600*24 (day)</li>
     * </ul>
     * @return the algorithm ID, or -1 for any other period
     */
    private int getRocAlgoIdForPeriod(int period)
    {
        // Example: 900 returns roc_15min_AlgoId, 86400 returns roc_day_AlgoId and 120 returns -1;
        // a supported period whose algorithm was never found also yields -1 from the field's
        // initial value.
        switch(period)
        {
        case 300:
        	return roc_5min_AlgoId;
        case 600:
            return roc_10min_AlgoId;
        case 900:
            return roc_15min_AlgoId;
        case 1200:
            return roc_20min_AlgoId;
        case 1800:
            return roc_30min_AlgoId;
        case 3600:
            return roc_hour_AlgoId;
        case 3600*24:
            return roc_day_AlgoId;
        }
        return -1;
    }

    /**
     * @return the roc_10min_AlgoId
     */
    public int getRoc_10min_AlgoId() {
        return roc_10min_AlgoId;
    }

    /**
     * @return the roc_15min_AlgoId
     */
    public int getRoc_15min_AlgoId() {
        return roc_15min_AlgoId;
    }

    /**
     * @return the roc_20min_AlgoId
     */
    public int getRoc_20min_AlgoId() {
        return roc_20min_AlgoId;
    }

    /**
     * @return the roc_30min_AlgoId
     */
    public int getRoc_30min_AlgoId() {
        return roc_30min_AlgoId;
    }

    /**
     * @return the roc_5min_AlgoId
     */
    public int getRoc_5min_AlgoId() {
        return roc_5min_AlgoId;
    }

    /**
     * @return the roc_day_AlgoId
     */
    public int getRoc_day_AlgoId() {
        return roc_day_AlgoId;
    }

    /**
     * @return the roc_hour_AlgoId
     */
    public int getRoc_hour_AlgoId() {
        return roc_hour_AlgoId;
    }

    /**
     * @return the valueAlgoId
     */
    public int getValueAlgoId() {
        return valueAlgoId;
    }

	/**
	 * @return the limtsSent
	 */
	public boolean isLimtsSent() {
		return limtsSent;
	}

	/**
	 * @param limtsSent the limtsSent to set
	 */
	public void setLimtsSent(boolean limtsSent) {
		this.limtsSent = limtsSent;
	}
	
	/**
	 * Creates a Schedule Event in DCPCOM database to send real time processed 
	 * limits to the stations.
	 * @param datadesc Data Descriptor
	 * @param newLimits Limits Object
	 */
	private void sendLimits(DataDescriptor datadesc, Limits newLimits)
	{
		try{
			// Sends only when the global sendLimits setting is on, no send has happened since
			// limtsSent was last cleared, and the database's hasSessionDb property reads as true.
			if(!DecodesSettings.instance().sendLimits)
				return;
			if(isLimtsSent() || !(TextUtil.str2boolean(tsdb.getProperty("hasSessionDb"))))
				return;

			Date date=new Date();
			try
			{
				// A fresh reader is built on each send; if setup throws, only a warning is logged,
				// and any exception that follows lands in the outer catch.
				DasDcpComDbReader.setTempestTsdb(tsdb);
				reader = new DasDcpComDbReader();
			}
			catch (Exception ex)
			{
				Logger.instance().warning("Cannot initialize DAS db");
			}
			// The schedule entry is keyed by "Send Limits " plus the display name, so each time
			// series has one such entry, which later sends reuse.
			ScheduleEntry entry = reader.getSchedEntryByName("Send Limits " + datadesc.getDisplayName());
			
			
			if(entry==null)
			{
				// The platform list and platform reference are both looked up under the site's
				// name in the local name type.
				String siteName = datadesc.getSite().getName("local").getDisplayName();

				PlatformList platformList = reader.getPlatformListbyName(siteName);//creating platform list
				PlatformRef platformRef = reader.getByPlatformRefName(siteName);

				if(platformRef==null)
				{
					// A missing platform reference is created from the site's iridium medium ID;
					// without one, a failure is logged and nothing is sent, leaving limtsSent
					// false.
					String mediumId = tsdb.getMediumId(tsdb.getPlatformId(datadesc), "iridium");
					if(mediumId ==null)
					{
						tsdb.failure("ERROR: No Medium id defined for the site. Limits can not be send to the station");
						return;
					}
						
					platformRef = new PlatformRef(siteName, mediumId, "iridium");
					platformRef.setAuthenticationType(AuthenticationType.Implicit.toString());
					platformRef.setProtocol(ProtocolType.IridiumMobileTerminated.toString()); 
					platformRef.setPriority(100);
					platformRef.setEnabled(true);
					platformRef.setLastModified(date);
					platformRef.setPlatformRefId(0);
					
					// The gateway device is reused by name, or created and saved when absent.
					DeviceConfig device = reader.getDeviceByName("Iridium Gateway");
					if (device == null) {
						device = new DeviceConfig();
						device.setDeviceName("Iridium Gateway");
						device.setDeviceType(DeviceType.CallOutSocket.name());
						device.setProperty("host", "203.0.113.12"); // Set the value for the "host" Property.
						device.setProperty("port", "10800"); // Set the value for the "port" Property.
						device.setExclusive(false);
						device.setConnectType("Null");
						device.setLastModified(date);
						device.setDeviceCfgId(0);
						reader.saveDevice(device);
					}
					platformRef.setDeviceConfig(device);
					platformRef.setOperationList(null);
					reader.savePlatform(platformRef);					
				}

				// A new platform list holds only this reference; an existing list is used as
				// found, and the reference is not added to it.
				if (platformList == null) {
					platformList = new PlatformList(siteName);
					platformList.setPlatformListId(0);
					platformList.addPlatformRef(platformRef);
					platformList.setLastModified(date);
					reader.savePlatformList(platformList);
				}
				// The new entry runs once, starting now, against the platform list and carries the
				// operation list built from these limits.
				entry = new ScheduleEntry("Send Limits "
						+ datadesc.getDisplayName());//1-creating new schedule event
				entry.setScheduleEntryId(0);
				entry.setInterval(null);
				entry.setPriority(100);
				entry.setPlatformList(platformList);
				entry.setDedicatedThread(false);
				entry.setOneTimeOnly(true);
				entry.setEnabled(true);
				entry.setOperationList(getOperationList(datadesc, newLimits));
				entry.setLastModified(date);
				entry.setFirstRun(date);

				reader.saveScheduleEntry(entry);
				
				Logger.instance().info("SUCCESSFULL - Send Limits: " + datadesc.getDisplayName());		
				setLimtsSent(true);
			}
			else
			{
				// An existing entry is re-armed the same way: one-time, enabled, first run now,
				// with its operation list rebuilt from the new limits.
				entry.setInterval(null);
				entry.setPriority(100);
				entry.setDedicatedThread(false);
				entry.setOneTimeOnly(true);
				entry.setEnabled(true);
				entry.setLastModified(date);
				entry.setFirstRun(date);
				entry.setOperationList(getOperationList(datadesc, newLimits));
				reader.saveScheduleEntry(entry);
				Logger.instance().info("SUCCESSFULL - Send Limits: " + datadesc.getDisplayName());		
				System.out.println("SUCCESSFULL - Send Limits: " + datadesc.getDisplayName());	
				System.out.println(entry.getLastModifiedDate());	
				setLimtsSent(true);
			}		
		}
		catch(Exception ex){
			// Every failure is logged and swallowed so the limits write carries on; limtsSent
			// stays false, so a later write may try again.
			Logger.instance().failure("FAILED - Send Limits: " + datadesc.getDisplayName()+". "+ex.getMessage());		
		}
	}
	
	/**
	 * Populate operation list with limits
	 * @param datadesc Data Descriptor
	 * @param newLimits Limits Object
	 * @return the saved operation list
	 */
	public OperationList getOperationList(DataDescriptor datadesc, Limits newLimits)
	{
		// Needs reader set by sendLimits. The list of the same name is reused or created, and its
		// operations are cleared, so it ends up with exactly one SetParameter operation.
		OperationList operationList = reader.getOperationListbyName("Send Limits " + datadesc.getDisplayName());

		if(operationList==null){
			operationList = new OperationList();
			operationList.setOperationListName("Send Limits "
					+ datadesc.getDisplayName());
			operationList.setOperationListId(0);
		}
		operationList.getQueuedOperations().clear();
		operationList.getQueuedOperationEntries().clear();
		
		QueuedOperation queueOperation=new QueuedOperation();
		queueOperation.setOpType(QueuedOperationType.SetParameter.toString());
		// Builds the comma-separated value: yellow high always comes first, even when it holds its
		// unset sentinel; then red high if set, else red low if set; then the absolute high rate
		// if set, else the absolute low rate. Example: yellow high 10, red low -5 and low rate -2,
		// others unset, give "10.0,-5.0,2.0".
		StringBuilder  value =  new StringBuilder( String.valueOf(newLimits.getYellowHighValue()));
		if(newLimits.getRedHighValue()!= Double.MAX_VALUE)
			value.append(","+ String.valueOf(newLimits.getRedHighValue()));
		else if(newLimits.getRedLowValue() != Double.NEGATIVE_INFINITY)
			value.append(","+ String.valueOf(newLimits.getRedLowValue()));
		if(newLimits.highRateOfChange!=Double.MAX_VALUE){
			double d=(newLimits.highRateOfChange<0? newLimits.highRateOfChange * -1
					: newLimits.highRateOfChange);
			value.append("," + String.valueOf(d ));
		}else if(newLimits.lowRateOfChange != Double.NEGATIVE_INFINITY){
			double d=(newLimits.lowRateOfChange<0? newLimits.lowRateOfChange * -1
					: newLimits.lowRateOfChange);
			value.append("," + String.valueOf(d));
		}
		queueOperation.setProperty("name", "limits");
		queueOperation.setProperty("value", value.toString());
		operationList.addQueuedOperation(queueOperation);
		operationList.setLastModified(new Date());
		// The list is saved here, before the caller attaches it to the schedule entry.
		reader.saveOperationList(operationList);
		return operationList;
	}

}
