package com.pelrifen.analysis.tsdb;

import com.pelrifen.util.ShowsProgress;

import decodes.util.CmdLineArgs;
import decodes.util.DecodesSettings;

/**
 * This class will upgrade a TSDB to the latest database rev.
 *
 */
public class UpdateDb2LatestRev extends TempestTsdbAppTemplate implements ShowsProgress 
{

    /**
     * Constructor.
     */
    public UpdateDb2LatestRev()
    {
        super("util.log");
    }

    /**
     * @see com.pelrifen.util.ShowsProgress#progress(java.lang.String)
     */

    @Override
    public void progress(String str)
    {
        System.out.println(str);
    }

    /**
     * Override parent to abort the upgrade unless this installation
     * is using an SQL database.
     * @throws Exception
     */
    @Override
    protected void readDecodesProperties() throws Exception
    {    
        progress("Reading 'decodes.properties'");
        // The base class must load the settings first; the type code check below reads them.
        super.readDecodesProperties();
        
        // Type code 2 is the SQL database.
        if (DecodesSettings.instance().editDatabaseTypeCode != 2)
        {
            progress("DECODES database is not SQL, will abort upgrade.");
            // Sets the abort flag instead of throwing, so the reason is printed as progress text.
            abortExecute = true;
        }
    }

    /**
     * Override super class to treat failures as warnings.
     */
    @Override
    public void createDatabase() 
      throws ClassNotFoundException, InstantiationException, 
             IllegalAccessException
    {
        // Any failure creating the database is turned into progress messages plus the abort flag,
        // never an exception.
        try { super.createDatabase(); }
        catch(Exception ex)
        {
            progress("Cannot access the time-series database. Disregard this "
                + "and above (fatal) messages if you are not using one.");
            progress("If you are using a Time Series DB, this code will not "
                + "be able to update it to the latest version.");
            abortExecute = true;
            
        }
    }

    /**
     * Override superclass to treat failure as warning.
     */
    @Override
    public boolean tryConnect()
    {
        // The connect result is still returned unchanged, so callers see the failure too.
        boolean ret = super.tryConnect();
        if (!ret)
        {
            progress("Could not connect to database, will abort.");
            abortExecute = true;
        }
        return ret;
    }

    /** Required method that is not used since this is not a real app. */
    @Override
    public void addCustomArgs(CmdLineArgs cmdLineArgs) { }

    /**
     * Do the updating to latest rev here, override the superclass.
     * No need to call super().
     */
    @Override
    public void runApp()
    {
        // Passes this app as the progress sink, so the updater's messages go to standard output.
        DbUpdater updater = new DbUpdater(getTsdb(), this);
        updater.doUpdate();
    }

    /**
     * Main method.
     * @param args command line args.
     * @throws Exception  if anything goes wrong.
     */
    public static void main(String args[])
        throws Exception
    {
        UpdateDb2LatestRev app = new UpdateDb2LatestRev();
        // Startup steps above set abortExecute rather than throwing when the DB is not SQL or
        // cannot be reached.
        app.execute(args);
    }

}
