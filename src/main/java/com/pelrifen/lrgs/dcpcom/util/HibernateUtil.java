/*
 * Holds one process-wide Hibernate SessionFactory, built from the default Hibernate configuration
 * by createSessionFactory and then used by getSession to open sessions, so createSessionFactory
 * must run before any getSession call.
 */
package com.pelrifen.lrgs.dcpcom.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

    /**
     * Stays null until createSessionFactory succeeds, so getSession throws NullPointerException if
     * called earlier.
     */
    private static SessionFactory sessionFactory;
    private static final Log log = LogFactory.getLog("HibenarteUtil");

    public static void createSessionFactory() {
        try {
            log.debug("Initializing Session Factory");
            System.out.println("start");
            sessionFactory = new Configuration().configure().buildSessionFactory();
            System.out.println("done");
            log.debug("Initialization successful");
        } catch (Throwable ex) {
            ex.printStackTrace();
            log.error("Initial SessionFactory creation failed.", ex);
            System.err.println("Initial SessionFactory creation failed." + ex);
            // Every failure, including Errors, is rethrown as an Error, so it passes handlers that
            // catch only Exception.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static Session getSession() {
        // Each call opens a new Session, which the caller then owns and must close.
        return sessionFactory.openSession();
    }
}
