package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>DeviceConfigPropertyDao</code> class is responsible for performing
 * database operations on <code>DeviceConfigProperty</code> instances.
 */
public class DeviceConfigPropertyDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(DeviceConfigPropertyDao.class);

	/**
	 * Deletes all properties of the device with the given id, so that a save
	 * of the device writes only its current set.
	 */
	public void deletedeviceProp(int deviceCfgId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.createQuery("delete from DeviceConfigProperty where deviceCfgId = :id")
					.setInteger("id", deviceCfgId).executeUpdate();
			txn.commit();
			log.debug("deleted properties of device " + deviceCfgId);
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
