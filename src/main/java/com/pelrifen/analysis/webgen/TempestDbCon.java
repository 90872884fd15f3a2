package com.pelrifen.analysis.webgen;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Database;
import decodes.sql.SqlDatabaseIO;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.sql.DataSource;

public class TempestDbCon {

    public static TempestTsdb getTempestDbCon() throws ServletException {
        Connection conn = null;
        try {
            InitialContext ic = new InitialContext();
            Context xmlEnvCtx = (Context) ic.lookup("java:comp/env");
            /*retrieves the named object
             lookup(String name) Retrieves the named object
             name - the name of the object to look up
             returns - the object bound to name
             throws - NamingException if a naming exception is encountered
             */
            String jdbcUrl = "jdbc/TempestTsdb";
            DataSource xmlDataSource = (DataSource) xmlEnvCtx.lookup(jdbcUrl);

            if (xmlDataSource == null) {
                throw new ServletException("Unknown DataSource '" + jdbcUrl + "'");
            } else {
                conn = xmlDataSource.getConnection();
                TempestTsdb tsdb = new TempestTsdb();
                tsdb.setConnection(conn, "TempestWeb");
                if (Database.getDb() == null) {
                    // The DECODES units the series' descriptors take (e.g. the wind plot's velocity).
                    Database db = new Database();
                    SqlDatabaseIO dbio = new SqlDatabaseIO();
                    dbio.useExternalConnection(conn, tsdb.getKeyGenerator(), "TSDB");
                    db.setDbIo(dbio);
                    db.engineeringUnitList.read();
                    Database.setDb(db);
                }
                return tsdb;
            }
        } catch (Exception ex) {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception closeEx) {
                    // ignore; the original failure is reported below
                }
            }
            throw new ServletException(ex.getMessage());
        }
    }

    public static void discardTempestDbCon(TempestTsdb tsdb) {
        tsdb.closeConnection();
    }
}
