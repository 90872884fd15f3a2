package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.LoginLrgs;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>LoginLrgsDao</code> class reads the logins of the DCP communications
 * web pages (<code>LoginLrgs</code> instances).
 */
public class LoginLrgsDao {
	/** The log object */
	private static final Log log = LogFactory.getLog(LoginLrgsDao.class);

	/**
	 * @return the password of the enabled login with the given user name, or
	 *         null if there is none
	 */
	public static String getLogin(String username) {
		Session session = HibernateUtil.getSession();
		LoginLrgs login = null;
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			login = (LoginLrgs) session.createQuery("from LoginLrgs where username = :username")
					.setParameter("username", username).uniqueResult();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving login " + username, e);
			if (txn != null)
				txn.rollback();
		} finally {
			session.close();
		}
		if (login == null || (login.getEnabled() != null
				&& Character.toUpperCase(login.getEnabled()) == 'N'))
			return null;
		return login.getPassword();
	}
}
