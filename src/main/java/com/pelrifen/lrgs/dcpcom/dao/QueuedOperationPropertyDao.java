package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>QueuedOperationPropertyDao</code> class is responsible for performing
 * database operations on <code>QueuedOperation</code> and
 * <code>QueuedOperationProperty</code> instances.
 */
public class QueuedOperationPropertyDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(QueuedOperationPropertyDao.class);

	/**
	 * Deletes the queued operations of the operation list with the given id,
	 * with their properties, so that a save of the list writes only its
	 * current operations. Failures (e.g. ConstraintViolationException) are
	 * passed to the caller.
	 */
	public static void deleteOperationType(int operationListId) throws HibernateException {
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.createQuery("delete from QueuedOperationProperty where opTypeId in "
					+ "(select q.listTypeId from QueuedOperation q where q.listId = :id)")
					.setInteger("id", operationListId).executeUpdate();
			session.createQuery("delete from QueuedOperation where listId = :id")
					.setInteger("id", operationListId).executeUpdate();
			txn.commit();
			log.debug("deleted operations of list " + operationListId);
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
