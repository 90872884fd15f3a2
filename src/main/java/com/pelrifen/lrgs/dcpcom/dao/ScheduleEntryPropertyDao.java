package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.ScheduleEntryProperty;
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
 * <code>ScheduleEntryPropertyDao</code> class is responsible for performing data
 * base operations on <code>ScheduleEntryProperty</code> instances.
 * 
 */
public class ScheduleEntryPropertyDao {
	/** The log object */
	private static final Log log = LogFactory
			.getLog(ScheduleEntryPropertyDao.class);

	/**
	 * <p>
	 * This method persists a ScheduleEntryProperty
	 * </p>
	 * 
	 * @param scheduleEntryProperty
	 *            Details of the ScheduleEntryProperty to be persisted
	 * 
	 */
	public void saveSchedularProperty(
			ScheduleEntryProperty scheduleEntryProperty) {

		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			// save always inserts a new row; any exception is logged and swallowed after rollback.
			session.save(scheduleEntryProperty);
			txn.commit();
			log.debug("Save succesfull for ScheduleEntryProperty:"
					+ scheduleEntryProperty.getScheduleEntryId());
		} catch (Exception e) {
			log.error("Save failed for ScheduleEntryProperty:"
					+ scheduleEntryProperty.getScheduleEntryId(), e);
			e.printStackTrace();
			if (txn != null)
				txn.rollback();
		} finally {
			session.flush();
			session.close();
		}

	}

	/**
	 * <p>
	 * This method retrieves all schedule entry properties
	 * </p>
	 * 
	 * 
	 */
	public static List<ScheduleEntryProperty> listSchedularProperties() {
		log.debug("Retrieving  ScheduleEntryProperty.");
		Session SESSION = HibernateUtil.getSession();
		List<ScheduleEntryProperty> schedulerProps = new ArrayList<ScheduleEntryProperty>();
		Transaction txn = null;

		try {
			txn = SESSION.beginTransaction();
			// On failure the empty list created above is returned.
			schedulerProps = SESSION.createQuery("from ScheduleEntryProperty")
					.list();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving ScheduleEntryProperty.", e);
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return schedulerProps;
	}

	/**
	 * <p>
	 * This method deletes scheduler entry property with given schedulerEntryId
	 * from database
	 * 
	 * @param schedulerEntryId
	 *            Id of the scheduler entry
	 */
	public void deleteSchedularProp(int schedulerEntryId) {

		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			// A bulk HQL delete removes every property of the entry in one statement without
			// loading them; an entry with no properties deletes zero rows without error.
			Query q = session
					.createQuery("delete from ScheduleEntryProperty where schedule_entry_id ="
							+ schedulerEntryId);

			q.executeUpdate();

			// The commit is independent of any transaction the caller holds.
			txn.commit();
			log.debug("delete successful");
		} catch (HibernateException e) {
			log.error("delete failed", e);
			// Failures are rolled back and logged but not rethrown, so callers continue.
			if (txn != null)
				txn.rollback();
			e.printStackTrace();

		} finally {
			session.close();
		}

	}

}
