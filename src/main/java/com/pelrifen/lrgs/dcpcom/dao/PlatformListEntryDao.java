package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.PlatformListEntry;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>PlatformListEntryDao</code> class is responsible for performing data
 * base operations on <code>PlatformListEntry</code> instances.
 * 
 */
public class PlatformListEntryDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(PlatformListEntryDao.class);

	/**
	 * <p>
	 * This method persists a platform list entry
	 * </p>
	 * 
	 * @param platformListEntry
	 *            Details of the Platform List Entry to be persisted
	 * 
	 */

	public void savePlatformListEntry(PlatformListEntry platformListEntry) {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// save always inserts a new row, unlike saveOrUpdate used by the other DAOs.
			session.save(platformListEntry);
			txn.commit();
			log.debug("Save succesfull for platform property:"
					+ platformListEntry.getPlatListEntryId());
		} catch (Exception e) {
			// Any exception, not only HibernateException, is caught and rethrown after rollback,
			// so the caller is told that the save failed.
			e.printStackTrace();
			if (txn != null)
				txn.rollback();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new HibernateException(e);
		} finally {
			session.flush();
			session.close();
		}

	}

	/**
	 * <p>
	 * This method retrieves all platform list entries
	 * </p>
	 * 
	 * 
	 */
	public static List<PlatformListEntry> listPlatformListEntries() {
		log.debug("Retrieving  Platform List entries.");
		Session SESSION = HibernateUtil.getSession();
		List<PlatformListEntry> platListEntries = new ArrayList<PlatformListEntry>();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();

			// On failure the empty list created above is returned.
			platListEntries = SESSION.createQuery("from PlatformListEntry")
					.list();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving  Platform List Entry.", e);
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return platListEntries;
	}

	/**
	 * <p>
	 * This method deletes platform list entries with given platformListId id
	 * from database
	 * 
	 * @param platformListId
	 *            Platform List Id of the Platform List entries instance
	 */

	public void deletePlatformListEntry(int platformListId) {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// An HQL bulk delete runs as one statement without loading the entities, so no
			// cascades or lifecycle events fire for the removed rows; a list with no entries
			// deletes zero rows without error.
			Query q = session
					.createQuery("delete from PlatformListEntry where platform_list_id ="
							+ platformListId);

			q.executeUpdate();

			txn.commit();
		} catch (HibernateException e) {
			// Failures are printed, rolled back and rethrown.
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
			throw e;

		} finally {
			session.close();
		}

	}

	/**
	 * <p>
	 * This method deletes platform list entries of the given platform from
	 * database
	 * 
	 * @param platformRef
	 *            Platform whose list entries are deleted
	 */
	public void deletePlatformListEntry(PlatformRef platformRef) {
		log.debug("deleting PlatformListEntry instance for platform :"
				+ platformRef.getPlatformRefName());
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// Removes every entry that refers to this platform, whichever list it belongs to.
			String deleteQuery = "delete from PlatformListEntry where platform_ref_id ="
					+ platformRef.getPlatformRefId();

			log.debug(deleteQuery);
			Query q = session.createQuery(deleteQuery);

			q.executeUpdate();

			txn.commit();
			log.debug("delete successful");
		} catch (HibernateException e) {
			// Logged, rolled back and rethrown, so callers learn that the delete failed.
			log.error("delete failed", e);
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			session.close();
		}
	}

}
