package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>OperationListDao</code> class is responsible for performing database
 * operations on <code>OperationList</code> instances.
 * 
 */
public class OperationListDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(OperationListDao.class);

	/**
	 * <p>
	 * This method saves or updates an operation list
	 * </p>
	 * 
	 * @param operationList
	 *            operation List details
	 * 
	 */

	public void saveOrUpdateOpList(OperationList operationList)
			throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			QueuedOperationPropertyDao.deleteOperationType(session, operationList.getOperationListId());
			session.saveOrUpdate(operationList);
			txn.commit();

			log.debug("Save succesfull for operation:"
					+ operationList.getOperationListName());

		} catch (HibernateException e) {
			log.error(
					"Save failed for operation:"
							+ operationList.getOperationListName(), e);
			// txn is null if beginTransaction failed, so rollback runs only on a started
			// transaction.
			if (txn != null)
				txn.rollback();
			// Rethrown so the caller sees the failure; the finally block still closes the session.
			throw e;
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
	 * This method retrieves all operation lists defined in DCP
	 * </p>
	 * 
	 * @return List of operations
	 */
	public static List<OperationList> listoperations() {
		Session SESSION = HibernateUtil.getSession();
		List<OperationList> operations = new ArrayList<OperationList>();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();

			// On failure the error is only printed and the empty list above is returned, so an
			// error looks like no operation lists.
			operations = SESSION.createQuery("from OperationList").list();
			txn.commit();
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return operations;
	}

	/**
	 * <p>
	 * This method deletes the operation list with the given id from database
	 * 
	 * @param operationListId
	 *            Id of the operation list
	 * @throws HibernateException
	 */

	public void deleteoperation(int operationListId) throws HibernateException {
		log.debug("deleting QueuedOperation instance. ID :" + operationListId);
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			OperationList operation = (OperationList) session.get(
					OperationList.class, new Integer(operationListId));
			session.delete(operation);
			txn.commit();
			log.debug("delete successful");
		} catch (HibernateException e) {
			log.error("delete failed", e);
			if (txn != null)
				txn.rollback();
			// The failure is rethrown after rollback; the session is closed without a flush.
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * <p>
	 * This method retrieves operation lists defined in DCP by Name
	 * </p>
	 * 
	 * @param operationName
	 *            Name of the operation list
	 * @return Operation List
	 */
	public OperationList getByOperationListName(String operationName) {
		log.debug("Retrieving  operation list by  name . " + operationName);
		Session SESSION = HibernateUtil.getSession();

		OperationList operationList = null;
		Transaction txn = null;

		try {
			txn = SESSION.beginTransaction();

			// uniqueResult gives null when no list has this name; more than one match throws, is
			// caught below, and also yields null.
			operationList = (OperationList) SESSION
					.createQuery(
							"from OperationList where operationListName = :operationName")
					.setParameter("operationName", operationName).uniqueResult();

			txn.commit();
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return operationList;
	}

}
