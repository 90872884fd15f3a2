package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>PlatformRefPropertyDao</code> class is responsible for performing
 * database operations on <code>PlatformRefProperty</code> instances.
 */
public class PlatformRefPropertyDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(PlatformRefPropertyDao.class);

	/**
	 * Deletes all properties of the platform with the given id, so that a save
	 * of the platform writes only its current set.
	 */
	public void deletePlatformProp(int platformRefId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.createQuery("delete from PlatformRefProperty where platformRefId = :id")
					.setInteger("id", platformRefId).executeUpdate();
			txn.commit();
			log.debug("deleted properties of platform " + platformRefId);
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
