package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>ListenSocketDao</code> class is responsible for performing database
 * operations on <code>ListenSocketConfig</code> instances.
 */
public class ListenSocketDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(ListenSocketDao.class);

	/**
	 * Retrieves all listen sockets; an empty list on failure.
	 */
	public static List<ListenSocketConfig> readListenSockets() {
		Session session = HibernateUtil.getSession();
		List<ListenSocketConfig> sockets = new ArrayList<ListenSocketConfig>();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			sockets = new ArrayList<ListenSocketConfig>(
					session.createQuery("from ListenSocketConfig").list());
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving listen sockets.", e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		return sockets;
	}

	/**
	 * Saves or updates a listen socket; failures are passed to the caller.
	 */
	public void saveOrUpdate(ListenSocketConfig socket) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.saveOrUpdate(socket);
			txn.commit();
			log.debug("Save succesfull for socket:" + socket.getListenSocketName());
		} catch (HibernateException e) {
			log.error("Save failed for socket:" + socket.getListenSocketName(), e);
			if (txn != null)
				txn.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Deletes the listen socket with the given id; failures are passed to the
	 * caller.
	 */
	public void deleteSocket(int listenSocketId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			Object socket = session.get(ListenSocketConfig.class, listenSocketId);
			if (socket != null)
				session.delete(socket);
			txn.commit();
		} catch (HibernateException e) {
			log.error("delete failed", e);
			if (txn != null)
				txn.rollback();
			throw e;
		} finally {
			session.close();
		}
	}
}
