package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.NoSuchEntryException;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>ScheduleEntryDao</code> class is responsible for performing data base
 * operations on <code>ScheduleEntry</code> instances.
 * 
 */
public class ScheduleEntryDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(ScheduleEntryDao.class);

	/**
	 * <p>
	 * This method persists a schedule entry
	 * </p>
	 * 
	 * @param scheduleEntry
	 *            Details of the ScheduleEntry to be persisted
	 * 
	 */
	public void saveScheduleEntry(ScheduleEntry scheduleEntry) {

		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			// save always inserts a new row; any exception below is rethrown after rollback, so
			// callers see that it failed.
			session.save(scheduleEntry);
			txn.commit();

		} catch (Exception e) {
			e.printStackTrace();
			if (txn != null)
				txn.rollback();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new HibernateException(e);
		} finally {
			try {
				session.flush();
			} finally {
				session.close();
			}
		}

	}

	/**
	 * <p>
	 * This method saves or updates a schedule entry
	 * </p>
	 * 
	 * @param scheduleEntry
	 *            Details of the ScheduleEntry to be persisted
	 * 
	 */
	public void saveOrUpdateScheduleEntry(ScheduleEntry scheduleEntry)
			throws HibernateException {
		log.debug("Saving ScheduleEntry:"
				+ scheduleEntry.getScheduleEntryName());

		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// Every Exception is caught below, rolled back and rethrown.
			session.saveOrUpdate(scheduleEntry);
			txn.commit();

			log.debug("Save succesfull for ScheduleEntry:"
					+ scheduleEntry.getScheduleEntryName());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Save failed for ScheduleEntry:"
					+ scheduleEntry.getScheduleEntryName(), e);
			if (txn != null)
				txn.rollback();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new HibernateException(e);
		} finally {
			try {
				session.flush();
			} finally {
				session.close();
			}
		}
	}

	/**
	 * <p>
	 * This method retrieves schedule entries
	 * </p>
	 * 
	 * @return List of Schedule Entries
	 */

	public static List<ScheduleEntry> listScheduleEntries() {
		Session SESSION = HibernateUtil.getSession();
		List<ScheduleEntry> scheduleEntries = new ArrayList<ScheduleEntry>();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();
			// On failure the empty list created above is returned.
			scheduleEntries = SESSION.createQuery("from ScheduleEntry").list();

			txn.commit();
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return scheduleEntries;

	}

	/**
	 * <p>
	 * This method deletes schedule entry with given Id from database
	 * 
	 * @param schedularEntryId
	 *            Id of the schedule entry
	 */
	public void deleteScheduleEntry(int schedularEntryId)
			throws HibernateException {
		log.debug("deleting ScheduleEntry instance. ID :" + schedularEntryId);
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// delete ScheduleProperties if any, in this transaction, so that they stay if the entry
			// delete below fails and rolls back
			session.createQuery("delete from ScheduleEntryProperty where schedule_entry_id = :id")
					.setInteger("id", schedularEntryId).executeUpdate();

			ScheduleEntry scheduleEntry = (ScheduleEntry) session.get(
					ScheduleEntry.class, new Integer(schedularEntryId));
			session.delete(scheduleEntry);
			txn.commit();
			log.debug("delete successful");
		} catch (HibernateException e) {
			log.error("delete failed", e);
			if (txn != null)
				txn.rollback();
			// Rethrown after rollback so the caller sees the failure.
			throw e;
		} finally {
			session.flush();
			session.close();
		}
	}

	public void disable(ScheduleEntry scheduleEntry) {

	}

	/**
	 * <p>
	 * This method reloads the given scheduleEntry from the database
	 * 
	 * @param scheduleEntry
	 *            the ScheduleEntry to refresh
	 * @throws NoSuchEntryException
	 */

	public void fillScheduleEntry(ScheduleEntry scheduleEntry)
			throws NoSuchEntryException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			// refresh overwrites the object's fields with the current row; no commit is issued,
			// and the transaction ends when the session closes.
			session.refresh(scheduleEntry);
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			// A refresh failure is rolled back and propagates as a HibernateException.
			throw e;
		} finally {
			session.flush();
			session.close();
		}

	}

	/**
	 * <p>
	 * This method retrieves the schedule entry defined in DCP with given name
	 * </p>
	 * 
	 * @param scheduleEntryName
	 *            Name of the schedule Entry
	 * @return Schedule Entry with the given name, or null
	 */
	public ScheduleEntry getSchedEntryByName(String scheduleEntryName) {
		Session SESSION = HibernateUtil.getSession();

		ScheduleEntry scheduleEntry = null;
		Transaction txn = null;

		try {
			txn = SESSION.beginTransaction();

			// uniqueResult gives null when no entry has this name; more than one match throws, is
			// caught below, and also yields null.
			scheduleEntry = (ScheduleEntry) SESSION.createQuery(
					"from ScheduleEntry where scheduleEntryName = :scheduleEntryName")
					.setParameter("scheduleEntryName", scheduleEntryName)
					.uniqueResult();

			txn.commit();
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return scheduleEntry;

	}

}
