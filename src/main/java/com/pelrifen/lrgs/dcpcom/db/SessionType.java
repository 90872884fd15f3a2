package com.pelrifen.lrgs.dcpcom.db;

import ilex.util.HasProperties;
import ilex.util.PropertiesUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A SessionType determines the operating behavior of DCP sessions. This
 * includes the DeviceConfig to use, ConnectType, authentication, etc.
 * 
 */
public class SessionType implements HasProperties {

	
	private String sessionTypeName = null;
	/**
	 * The device config that holds the information about this. If this instance
	 * is separate from that in the PlatformRef or OperationList, it will
	 * override the properties therein.
	 */
	private DeviceConfig deviceConfig = null;
	/** connect type property */
	private String connectType = null;
	/** Default authentication type (could be implicit) */
	private String defaultAuthenticationType = null;
	/** Default protocol type (could be implicit) */
	private String defaultProtocolType = null;
	/** Properties for the session type. */
	private Properties sessionProperties = new Properties();
	private Date lastModified = null;

	/** @param sessionTypeName  */
	public SessionType(String sessionTypeName){
		super();
		this.sessionTypeName = sessionTypeName;
	}
	
	/**
	 * Override from HasProperties.
	 * 
	 * @see ilex.util.HasProperties#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String name) {
		return PropertiesUtil.getIgnoreCase(this.sessionProperties, name);
	}

	/**
	 * Override from HasProperties
	 * 
	 * @see ilex.util.HasProperties#getPropertyNames()
	 */
	@Override
	public Enumeration getPropertyNames() {
		return this.sessionProperties.propertyNames();
	}

	/**
	 * Override from HasProperties
	 * 
	 * @see ilex.util.HasProperties#rmProperty(java.lang.String)
	 */
	@Override
	public void rmProperty(String name) {
		PropertiesUtil.rmIgnoreCase(this.sessionProperties, name);
	}

	/**
	 * Override from HasProperties
	 * 
	 * @see ilex.util.HasProperties#setProperty(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setProperty(String name, String value) {
		this.sessionProperties.setProperty(name, value);
	}

	/** @return the deviceConfig */
	public DeviceConfig getDeviceConfig() {
		return deviceConfig;
	}

	/** @param deviceConfig the deviceConfig to set */
	public void setDeviceConfig(DeviceConfig deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	/** @return the connectType */
	public String getConnectType() {
		return connectType;
	}

	/** @param connectType the connectType to set */
	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	/** @return the defaultAuthenticationType */
	public String getDefaultAuthenticationType() {
		return defaultAuthenticationType;
	}

	/**
	 * @param defaultAuthenticationType
	 *            the defaultAuthenticationType to set
	 */
	public void setDefaultAuthenticationType(String defaultAuthenticationType) {
		this.defaultAuthenticationType = defaultAuthenticationType;
	}

	/** @return the defaultProtocolType */
	public String getDefaultProtocolType() {
		return defaultProtocolType;
	}

	/** @param defaultProtocolType the defaultProtocolType to set */
	public void setDefaultProtocolType(String defaultProtocolType) {
		this.defaultProtocolType = defaultProtocolType;
	}
	
	/** @return the lastModified */
	public Date getLastModified()
	{
		return lastModified;
	}

	/** @param lastModified the lastModified to set */
	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}

	public String getSessionTypeName() {
		return sessionTypeName;
	}
}
