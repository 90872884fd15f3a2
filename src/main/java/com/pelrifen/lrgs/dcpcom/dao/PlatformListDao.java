package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.PlatformList;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>PlatformListDao</code> class is responsible for performing database
 * operations on <code>PlatformList</code> instances.
 */
public class PlatformListDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(PlatformListDao.class);

	/**
	 * Retrieves all platform lists; an empty list on failure.
	 */
	public static List<PlatformList> listPlatformList() {
		Session session = HibernateUtil.getSession();
		List<PlatformList> lists = new ArrayList<PlatformList>();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			lists = new ArrayList<PlatformList>(session.createQuery("from PlatformList").list());
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving platform lists.", e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		return lists;
	}

	/**
	 * Saves or updates a platform list with its entries; failures are passed
	 * to the caller.
	 */
	public void saveOrUpdate(PlatformList platformList) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.saveOrUpdate(platformList);
			txn.commit();
			log.debug("Save succesfull for platform list:" + platformList.getPlatformListName());
		} catch (HibernateException e) {
			log.error("Save failed for platform list:" + platformList.getPlatformListName(), e);
			if (txn != null)
				txn.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Deletes the platform list with the given id; failures are passed to the
	 * caller.
	 */
	public void deletePlatformList(int platformListId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			Object list = session.get(PlatformList.class, platformListId);
			if (list != null)
				session.delete(list);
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

	/**
	 * @return the platform list with the given name, or null
	 */
	public PlatformList getByPlatformListName(String platformListName) {
		Session session = HibernateUtil.getSession();
		PlatformList platformList = null;
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			platformList = (PlatformList) session.createQuery(
					"from PlatformList where platformListName = :name")
					.setParameter("name", platformListName).uniqueResult();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving platform list " + platformListName, e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		return platformList;
	}
}
