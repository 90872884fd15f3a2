/*
 * Loads every row mapped as Enum in one Hibernate transaction on a new session, which is flushed
 * and closed afterwards. A HibernateException is logged, rolled back and printed but not rethrown,
 * so on failure callers get the empty list created before the query and cannot tell it from a
 * table with no enums.
 */
package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>EnumDao</code> provides retrieval of
 * <code>Enum</code> Objects.
 * 
 */
public class EnumDao {
	private static final Log log = LogFactory.getLog(EnumDao.class);

	/**
	 * Gets list of Enums
	 */
	public static List<com.pelrifen.lrgs.dcpcom.db.Enum> listenums() {
		log.debug("Retrieving  enums.");
		Session SESSION = HibernateUtil.getSession();
		List<com.pelrifen.lrgs.dcpcom.db.Enum> enums = new ArrayList<com.pelrifen.lrgs.dcpcom.db.Enum>();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();

			enums = SESSION.createQuery("from Enum").list();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving  enums.", e);
			if (txn != null) {
				txn.rollback();
			}
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return enums;
	}
}
