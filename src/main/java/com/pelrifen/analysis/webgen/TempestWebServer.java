/*
 * Runs the web application in an embedded Tomcat. main reads the port, context path and web
 * directory, and start builds and starts the server with a JNDI PostgreSQL data source. main then
 * blocks in await until the server shuts down. Each setting comes from a system property, then,
 * for database settings only, from an environment variable, and otherwise from a built-in default.
 */
package com.pelrifen.analysis.webgen;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts TempestWeb in embedded Tomcat 9: the exploded web application (default src/main/webapp)
 * at a context path, with naming on and the DataSource jdbc/TempestTsdb on the project's
 * PostgreSQL. Settings: system properties tsdb.web.port (8080), tsdb.web.context (/tempest),
 * tsdb.web.dir, and tsdb.db.host/port/name/user/password, else the environment's
 * TSDB_DB_HOST/PORT/NAME/USER/PASSWORD, else localhost:5432/tsdb, tsdb/tsdb.
 */
public class TempestWebServer {

    public static void main(String[] args) throws Exception {
        // Headless mode lets chart images be drawn on a machine without a display.
        System.setProperty("java.awt.headless", "true");
        Tomcat tomcat = start(Integer.parseInt(setting("tsdb.web.port", null, "8080")),
                setting("tsdb.web.context", null, "/tempest"),
                new File(setting("tsdb.web.dir", null, "src/main/webapp")));
        // The port is read back from the connector, so a port of 0 prints the port actually bound.
        System.out.println("TempestWeb at http://localhost:" + tomcat.getConnector().getLocalPort()
                + setting("tsdb.web.context", null, "/tempest") + "/");
        tomcat.getServer().await();
    }

    /** Starts Tomcat on port (0 takes a free one) serving webappDir at contextPath. */
    public static Tomcat start(int port, String contextPath, File webappDir) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("tempestweb").toString());
        tomcat.setPort(port);
        // Naming must be on for the context resource added below to be found through JNDI.
        tomcat.enableNaming();
        Context ctx = tomcat.addWebapp(contextPath, webappDir.getAbsolutePath());
        ((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
        ctx.addLifecycleListener(new TempestWebListener());

        ContextResource ds = new ContextResource();
        ds.setName("jdbc/TempestTsdb");
        ds.setType("org.postgresql.ds.PGSimpleDataSource");
        ds.setAuth("Container");
        ds.setProperty("factory", "org.postgresql.ds.common.PGObjectFactory");
        ds.setProperty("serverName", setting("tsdb.db.host", "TSDB_DB_HOST", "localhost"));
        ds.setProperty("portNumber", setting("tsdb.db.port", "TSDB_DB_PORT", "5432"));
        ds.setProperty("databaseName", setting("tsdb.db.name", "TSDB_DB_NAME", "tsdb"));
        ds.setProperty("user", setting("tsdb.db.user", "TSDB_DB_USER", "tsdb"));
        ds.setProperty("password", setting("tsdb.db.password", "TSDB_DB_PASSWORD", "tsdb"));
        ctx.getNamingResources().addResource(ds);

        // Tomcat 9 creates no HTTP connector unless one is asked for; this call creates the
        // default one on the set port.
        tomcat.getConnector();
        tomcat.start();
        return tomcat;
    }

    private static String setting(String property, String env, String dflt) {
        String v = System.getProperty(property);
        // An empty property counts as unset, so the environment variable and then the default are
        // tried; a null env name skips the environment.
        if ((v == null || v.isEmpty()) && env != null) {
            v = System.getenv(env);
        }
        return v == null || v.isEmpty() ? dflt : v;
    }
}
