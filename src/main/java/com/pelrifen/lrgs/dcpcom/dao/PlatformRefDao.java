package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>PlatformRefDao</code> class is responsible for performing database
 * operations on <code>PlatformRef</code> instances. Each platform read gets
 * the operations of its operation list as its queued operations.
 */
public class PlatformRefDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(PlatformRefDao.class);

	/**
	 * Retrieves all platforms; an empty list on failure.
	 */
	public List<PlatformRef> listPlatforms() {
		Session session = HibernateUtil.getSession();
		List<PlatformRef> platforms = new ArrayList<PlatformRef>();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			platforms = new ArrayList<PlatformRef>(session.createQuery("from PlatformRef").list());
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving platforms.", e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		for (PlatformRef ref : platforms)
			fillQueuedOperations(ref);
		return platforms;
	}

	/**
	 * Saves or updates a platform with its properties; failures are passed to
	 * the caller.
	 */
	public void saveOrUpdatePlatform(PlatformRef platformRef) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.saveOrUpdate(platformRef);
			txn.commit();
			log.debug("Save succesfull for platform:" + platformRef.getPlatformRefName());
		} catch (HibernateException e) {
			log.error("Save failed for platform:" + platformRef.getPlatformRefName(), e);
			if (txn != null)
				txn.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Deletes the platform with the given id; failures (e.g.
	 * ConstraintViolationException) are passed to the caller.
	 */
	public void deletePlatform(int platformRefId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			Object ref = session.get(PlatformRef.class, platformRefId);
			if (ref != null)
				session.delete(ref);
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
	 * @return the platform with the given name, or null
	 */
	public PlatformRef getByPlatformRefName(String platformRefName) {
		return getBy("platformRefName", platformRefName);
	}

	/**
	 * @return the platform with the given medium id, or null
	 */
	public PlatformRef getByMediumId(String mediumId) {
		return getBy("mediumId", mediumId);
	}

	private PlatformRef getBy(String property, String value) {
		Session session = HibernateUtil.getSession();
		PlatformRef ref = null;
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			List<?> l = session.createQuery("from PlatformRef where " + property + " = :value")
					.setParameter("value", value).list();
			if (l.size() > 0)
				ref = (PlatformRef) l.get(0);
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving platform by " + property + " " + value, e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		if (ref != null)
			fillQueuedOperations(ref);
		return ref;
	}

	/**
	 * Detaches the operation list from the platform and saves it.
	 */
	public void removeOperationList(PlatformRef platformRef) {
		platformRef.setOperationList(null);
		platformRef.setQueuedOperations(new ArrayList<com.pelrifen.lrgs.dcpcom.db.QueuedOperation>());
		saveOrUpdatePlatform(platformRef);
	}

	private static void fillQueuedOperations(PlatformRef ref) {
		if (ref.getOperationList() != null)
			ref.setQueuedOperations(new ArrayList<com.pelrifen.lrgs.dcpcom.db.QueuedOperation>(
					ref.getOperationList().getQueuedOperations()));
	}
}
