package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.XTermUser;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>XTermUserDao</code> class is responsible for performing database
 * operations on <code>XTermUser</code> instances.
 */
public class XTermUserDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(XTermUserDao.class);

	/**
	 * @return the user with the given user name, or null
	 */
	public static XTermUser getXTermUser(String username) {
		Session session = HibernateUtil.getSession();
		XTermUser user = null;
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			user = (XTermUser) session.createQuery("from XTermUser where username = :username")
					.setParameter("username", username).uniqueResult();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving xterm user " + username, e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		return user;
	}

	/**
	 * Retrieves all xterm users; an empty list on failure.
	 */
	public static List<XTermUser> listXTermUsers() {
		Session session = HibernateUtil.getSession();
		List<XTermUser> users = new ArrayList<XTermUser>();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			users = new ArrayList<XTermUser>(session.createQuery("from XTermUser").list());
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving xterm users.", e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		return users;
	}

	/**
	 * Saves or updates a user; failures are passed to the caller.
	 */
	public void saveOrUpdateXTermUser(XTermUser user) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.saveOrUpdate(user);
			txn.commit();
			log.debug("Save succesfull for xterm user:" + user.getUsername());
		} catch (HibernateException e) {
			log.error("Save failed for xterm user:" + user.getUsername(), e);
			if (txn != null)
				txn.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Deletes the user with the given id; failures are passed to the caller.
	 */
	public void deleteXTermUser(int userId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			Object user = session.get(XTermUser.class, userId);
			if (user != null)
				session.delete(user);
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
