package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * <code>DeviceConfigDao</code> class is responsible for performing database
 * operations on <code>DeviceConfig</code> instances.
 * 
 */
public class DeviceConfigDao {

	/** The log object */
	private static final Log log = LogFactory.getLog(DeviceConfigDao.class);

	/**
	 * <p>
	 * This method saves or updates device data
	 * </p>
	 * 
	 * @param deviceConfig
	 *            Details of the Device to be persisted
	 * 
	 */
	public void saveOrUpdateDevice(DeviceConfig deviceConfig)
			throws HibernateException {
		log.debug("Saving device:" + deviceConfig.getDeviceName());
		// Each call opens its own session and closes it in finally, so the saved entity is
		// detached when this method returns.
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();
			session.saveOrUpdate(deviceConfig);
			txn.commit();

			log.debug("Save succesfull for device:"
					+ deviceConfig.getDeviceName());

		} catch (HibernateException e) {
			log.error("Save failed for device:" + deviceConfig.getDeviceName(),
					e);
			// txn stays null when beginTransaction itself failed, so rollback is attempted only on
			// a transaction that was started.
			if (txn != null)
				txn.rollback();
			// The failure is rethrown after rollback so callers see it; the session is still
			// closed by the finally block.
			throw e;
		} finally {
			try {
				session.flush();
			} catch (HibernateException flushError) {
				log.error("Flush failed for device:"
						+ deviceConfig.getDeviceName(), flushError);
			} finally {
				session.close();
			}
		}
	}

	/**
	 * <p>
	 * This method retrieves all devices configured in DCP Communications
	 * </p>
	 * 
	 * 
	 */
	public static List<DeviceConfig> listdevices() {
		log.debug("Retrieving  devices.");
		Session SESSION = HibernateUtil.getSession();
		List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();

			// A HibernateException is rethrown after rollback, so callers can tell a failed query
			// from a table with no devices.
			devices = SESSION.createQuery("from DeviceConfig").list();
			txn.commit();
		} catch (HibernateException e) {
			log.error("Retrieving  devices.", e);
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return devices;
	}

	/**
	 * <p>
	 * This method updates an existing device with given id
	 * </p>
	 * 
	 * @param deviceId
	 *            Id of the device to be updated
	 * @param deviceName
	 *            Name identifying the device
	 */
	public void updatedevice(int deviceId, String deviceName) {
		// deviceName is used only in the log messages; the row is located by deviceId alone.
		log.debug("Updating  device:" + deviceName);
		Session SESSION = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = SESSION.beginTransaction();
			DeviceConfig existingDeviceConfig = (DeviceConfig) SESSION.get(
					DeviceConfig.class, new Integer(deviceId));

			SESSION.update(existingDeviceConfig);
			txn.commit();
			log.debug("Update sucessfull for device:" + deviceName);
		} catch (HibernateException e) {
			log.error("Update failed for  device:" + deviceName);
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			SESSION.flush();
			SESSION.close();
		}

	}

	/**
	 * <p>
	 * This method deletes the device with the given id from database
	 * 
	 * @param platformRefId
	 *            Id of the device to be deleted
	 * @throws HibernateException
	 */
	public void deletedevice(int platformRefId) throws HibernateException {
		log.debug("deleting DeviceConfig instance. ID :" + platformRefId);
		Session session = HibernateUtil.getSession();
		Transaction txn = null;
		try {
			txn = session.beginTransaction();

			DeviceConfig deviceConfig = (DeviceConfig) session.get(
					DeviceConfig.class, new Integer(platformRefId));
			session.delete(deviceConfig);
			txn.commit();
			log.debug("delete successful");
		} catch (HibernateException e) {
			e.printStackTrace();
			log.error("delete failed", e);
			if (txn != null)
				txn.rollback();
			// Rethrown after rollback; unlike the other methods here, the session is closed
			// without a flush.
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * <p>
	 * This method retrieves device configuration by device name
	 * </p>
	 * 
	 * @param deviceName
	 *            Name of the device
	 */
	public DeviceConfig getDeviceByName(String deviceName) {
		log.debug("Retrieving  device by name . " + deviceName);
		Session SESSION = HibernateUtil.getSession();

		DeviceConfig deviceConfig = null;
		Transaction txn = null;

		try {
			txn = SESSION.beginTransaction();

			// uniqueResult gives null when no device has this name; more than one match throws a
			// HibernateException, which the catch below rethrows after rollback.
			deviceConfig = (DeviceConfig) SESSION.createQuery(
					"from DeviceConfig where deviceName = :deviceName")
					.setParameter("deviceName", deviceName)
					.uniqueResult();

			txn.commit();
		} catch (HibernateException e) {
			if (txn != null)
				txn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			SESSION.flush();
			SESSION.close();
		}
		return deviceConfig;
	}

}
