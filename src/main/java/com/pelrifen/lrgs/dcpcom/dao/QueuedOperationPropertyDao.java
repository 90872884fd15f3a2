package com.pelrifen.lrgs.dcpcom.dao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;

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
	 * with their properties, in the caller's session and transaction, so that
	 * the save that follows writes only the list's current operations and a
	 * failed save keeps the old ones.
	 */
	public static void deleteOperationType(Session session, int operationListId) throws HibernateException {
		session.createQuery("delete from QueuedOperationProperty where opTypeId in "
				+ "(select q.listTypeId from QueuedOperation q where q.listId = :id)")
				.setInteger("id", operationListId).executeUpdate();
		session.createQuery("delete from QueuedOperation where listId = :id")
				.setInteger("id", operationListId).executeUpdate();
		log.debug("deleted operations of list " + operationListId);
	}
}
