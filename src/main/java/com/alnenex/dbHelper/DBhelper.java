/*
 * Manages the app's SQLite file for saved panels. On construction it copies a prebuilt database
 * from the assets into the app's databases folder if the file is not there yet. Each panel method
 * then opens the file directly into the shared database field, works inside a transaction, and
 * closes it again in a finally block. Calls therefore follow the order open, begin, work, mark
 * successful, end, close. Rows are scoped to the user id held in Preferences, and insertPanelData
 * reports its outcome through a dbresponse callback.
 */
package com.alnenex.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnenex.common.Preferences;
import com.alnenex.dbBean.PanelDbBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBhelper extends SQLiteOpenHelper {
	
	// The Android's default system path of your application database.
    private static String DB_PATH;
 
    private static final int DATABASE_VERSION = 1;
 
    /**
     * Handle opened by openDataBase and replaced on each call; the transaction wrappers act on it,
     * so they are only valid after openDataBase.
     */
    private SQLiteDatabase database;
 
    private Context context;

    /**
     * Table and column names of the Panel table, used when writing ContentValues and reading
     * cursors.
     */
    public static class TABLE_PANEL
    {

    	public static String TABLE_NAME = "Panel";

    	public static String FIELD_PANELID = "panelId";

    	public static String FIELD_PANELNAME = "panelName";

    	public static String FIELD_USERID = "userId";

    	public static String FIELD_SITEID = "siteId";

    	public static String FIELD_ENDDATE = "endDate";

    	public static String FIELD_STARTDATE = "startDate";

    	public static String FIELD_ISPREDEFINED = "isPredefined";

    	public static String FIELD_ISFROMSTATIONSENSOR = "isFromStationSensor";

    	public static String FIELD_SENSORID = "sensorId";


    }

    private static final String ASSET_DB_NAME = "GalroRio.sqlite";
    private static final String DB_NAME = "galrorio.db";
    private static final String TAG = "DBhelper";

    public DBhelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        // DB_PATH must be set before createDataBase, which checks for the file and copies it under
        // that path.
        DB_PATH = context.getApplicationInfo().dataDir +"/databases/";
        // Runs the first-time copy or the version check on every construction, so building a
        // DBhelper touches the disk.
        createDataBase();
    }
 
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() {
        final boolean dbExist = checkDataBase();
        // Any exception in the steps below is absorbed by the outer catch, so construction
        // completes even when the file could not be prepared.
        try
        {
            if (!dbExist)
            {
                // Letting SQLiteOpenHelper create and close an empty database first makes the
                // databases folder exist, so the copy has a place to write.
                this.getWritableDatabase().close();
                try
                {
                    copyDataBase();
                    openDataBase();
                    database.setVersion(DATABASE_VERSION);
                    close();
                }
                catch (IOException e)
                {
                    // A failed copy removes the partial file, so the next construction sees it
                    // missing and copies again.
                    new File(DB_PATH + DB_NAME).delete();
                }
            }
            else
            {
                openDataBase();
                int version = database.getVersion();
                // With DATABASE_VERSION at 1, this branch runs only for a file whose stored
                // version differs, such as one saved with version 0. onUpgrade is empty, so only
                // the version number is rewritten.
                if (version != DATABASE_VERSION)
                {
                    database.beginTransaction();
                    try
                    {
                        if (version <= 1)
                        {
                            onUpgrade(database, version, DATABASE_VERSION);
                        }
                        database.setVersion(DATABASE_VERSION);
                        database.setTransactionSuccessful();
                    }
                    finally
                    {
                        database.endTransaction();
                    }
                }
                close();
            }
        }
        catch (Exception e)
        {

        }
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(ASSET_DB_NAME);
 
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
 
        //Open the empty db as the output stream
        OutputStream myOutput = null;
        try {
        myOutput = new FileOutputStream(outFileName);
 
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop; each chunk writes only
        // the length actually read.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
 
        //Close the streams
        myOutput.flush();
        } finally {
            // The nested finally closes the asset stream even if closing the output throws.
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } finally {
                myInput.close();
            }
        }
 
    }
 
    public void openDataBase() throws SQLException{
        // Opens the file directly rather than through getWritableDatabase, so this handle is
        // separate from the helper's own and close() must release both.
        database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        database.setLockingEnabled(false);
    }
 
    @Override
    public synchronized void close() {
        // openDataBase may not have run yet, in which case only the helper's connection is closed.
        if(database != null){
            database.close();
            SQLiteDatabase.releaseMemory();
        }
        // super.close releases any connection the helper opened itself, such as the one from
        // getWritableDatabase.
        super.close();
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
 
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
    
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		// Exceptions are swallowed so that the close() following in each finally block still runs,
		// for example when openDataBase failed and no transaction began.
		try {
			database.endTransaction();
		} catch (Exception e) {
		}
	}

    public void insertPanelData(boolean withPanelId ,PanelDbBean panelDbBean, dbresponse response) {
		boolean success = false;
		try {
			// Open Database before doing something....
			openDataBase();
			beginTransaction();

			ContentValues args = new ContentValues();
			args.put(TABLE_PANEL.FIELD_ENDDATE, panelDbBean.getEndDate());
			// Booleans are stored through ContentValues and come back from the cursor as strings,
			// which the readers accept as either "true" or "1".
			args.put(TABLE_PANEL.FIELD_ISFROMSTATIONSENSOR, Boolean.valueOf(panelDbBean.isFromStationSensor()));
			args.put(TABLE_PANEL.FIELD_ISPREDEFINED, Boolean.valueOf(panelDbBean.isPredefined()));
			args.put(TABLE_PANEL.FIELD_PANELNAME, panelDbBean.getPanelName());
			args.put(TABLE_PANEL.FIELD_SENSORID, panelDbBean.getSensorId());
			args.put(TABLE_PANEL.FIELD_SITEID, panelDbBean.getSiteId());
			args.put(TABLE_PANEL.FIELD_STARTDATE, panelDbBean.getStartDate());
			// Ties the row to the user id from Preferences, the same filter that retrivePanelData
			// and isPanelExist apply.
			args.put(TABLE_PANEL.FIELD_USERID, Preferences.getUserId());
			// Without withPanelId the panelId column is left for the database to fill; with it the
			// saved plot of that id is replaced.
			if(withPanelId){
			args.put(TABLE_PANEL.FIELD_PANELID, panelDbBean.getPanelId());
			}

			database.insertWithOnConflict(TABLE_PANEL.TABLE_NAME, null, args, SQLiteDatabase.CONFLICT_REPLACE);

			setTransactionSuccessful();
			success = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			// End the transaction and close data Base.
			endTransaction();
			close();
			// Invoked from the finally block after the database is closed, with true only when the
			// insert was marked successful.
			response.onSuccess(success);
		}
		
	}
    
    public List<PanelDbBean> retrivePanelData() {
		Cursor cursor = null;

		List<PanelDbBean> panelBeanList = new ArrayList<PanelDbBean>();
		try {
			// Open Database before doing something....
			openDataBase();
			beginTransaction();

			// The user id is an int, so concatenating it yields a plain numeric comparison such as
			// "userId = 42".
			String query = "Select * from " + TABLE_PANEL.TABLE_NAME + " where " + TABLE_PANEL.FIELD_USERID + " = " + Preferences.getUserId();
			
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				// Each row is read by absolute position. Any exception ends the loop, and the rows
				// collected so far are still returned after the finally closes everything.
				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					PanelDbBean pan = new PanelDbBean();
					pan.setEndDate(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ENDDATE)));
					pan.setStartDate(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_STARTDATE)));
					pan.setPanelName(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_PANELNAME)));
					pan.setSiteId(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_SITEID)));
					pan.setSensorId(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_SENSORID)));
					pan.setPanelId(cursor.getInt(cursor.getColumnIndex(TABLE_PANEL.FIELD_PANELID)));
					
					String isFromStationStr = cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ISFROMSTATIONSENSOR));
		            // Accepts "true" or "1" in any case; any other text, including "0", maps to
		            // false.
		            if (isFromStationStr.equalsIgnoreCase("true") || isFromStationStr.equalsIgnoreCase("1")) {
		            	pan.setFromStationSensor(true);
		            } else {
		            	pan.setFromStationSensor(false);
		            }

		            String isPredefinedStr = cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ISPREDEFINED));
		            if (isPredefinedStr.equalsIgnoreCase("true") || isPredefinedStr.equalsIgnoreCase("1")) {
		            	pan.setPredefined(true);
		            } else {
		            	pan.setPredefined(false);
		            }
		            
					panelBeanList.add(pan);

				}
			}
			
			// The transaction only wraps reads, so marking it successful commits no changes.
			setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// End the transaction and close data Base.
			endTransaction();
			close();

		}

		return panelBeanList;
	}
    
    public int deletePanel(String panelId) {
		int result = 0;
		try {

			// Open Database before doing something....
			openDataBase();
			beginTransaction();

			// The id is bound as an argument. The result is the count of deleted rows: 0 when
			// nothing matched or an SQL error was caught.
			result = database.delete(TABLE_PANEL.TABLE_NAME, TABLE_PANEL.FIELD_PANELID + "=?", new String[]{ panelId });
			setTransactionSuccessful();
		}catch (SQLException e) {
			e.printStackTrace();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			// End the transaction and close data Base.
			endTransaction();
			close();
		}
		return result;
	}

	/**
	* Delete table.
	*/
	public void deleteTable() {
		// Only java.sql.SQLException is caught here; runtime errors from the delete propagate
		// after the finally block ends the transaction and closes.
		try {

			// Open Database before doing something....
			openDataBase();
			beginTransaction();

			// A null where clause deletes every row of the table, for all user ids, not just the
			// current one.
			database.delete(TABLE_PANEL.TABLE_NAME, null, null);
			
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// End the transaction and close data Base.
			endTransaction();
			close();
		}
	}

	/**
	 * Returns every panel of the current user whose name matches panelName under SQL LIKE, so an
	 * empty list means no match. LIKE ignores ASCII case and treats % and _ in the name as
	 * wildcards.
	 */
	public List<PanelDbBean> isPanelExist(String panelName) {
		Cursor cursor = null;

		List<PanelDbBean> panelBeanList = new ArrayList<PanelDbBean>();
		try {
			// Open Database before doing something....
			openDataBase();
			beginTransaction();

			// Panel name is bound as an argument instead of being spliced into the SQL
			String query = "Select * from " + TABLE_PANEL.TABLE_NAME + " where " + TABLE_PANEL.FIELD_PANELNAME + " like ?" + " and " + TABLE_PANEL.FIELD_USERID + " = " + Preferences.getUserId();
			
			cursor = database.rawQuery(query, new String[]{ panelName });
			if (cursor != null && cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);
					PanelDbBean pan = new PanelDbBean();
					pan.setEndDate(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ENDDATE)));
					pan.setStartDate(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_STARTDATE)));
					pan.setPanelName(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_PANELNAME)));
					pan.setSiteId(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_SITEID)));
					pan.setSensorId(cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_SENSORID)));
					pan.setPanelId(cursor.getInt(cursor.getColumnIndex(TABLE_PANEL.FIELD_PANELID)));
					
					String isFromStationStr = cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ISFROMSTATIONSENSOR));
		            if (isFromStationStr.equalsIgnoreCase("true") || isFromStationStr.equalsIgnoreCase("1")) {
		            	pan.setFromStationSensor(true);
		            } else {
		            	pan.setFromStationSensor(false);
		            }

		            String isPredefinedStr = cursor.getString(cursor.getColumnIndex(TABLE_PANEL.FIELD_ISPREDEFINED));
		            if (isPredefinedStr.equalsIgnoreCase("true") || isPredefinedStr.equalsIgnoreCase("1")) {
		            	pan.setPredefined(true);
		            } else {
		            	pan.setPredefined(false);
		            }
		            
					panelBeanList.add(pan);

				}
			}
			
			setTransactionSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// End the transaction and close data Base.
			endTransaction();
			close();

		}

		return panelBeanList;
	}

    

}
