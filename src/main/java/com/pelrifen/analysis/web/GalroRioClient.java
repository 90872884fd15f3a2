package com.pelrifen.analysis.web;

import decodes.tsdb.TsGroup;

import ilex.util.HasProperties;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Encapsulates a client of the web interface, with accessors for its
 * attributes and a set of free-form properties.
 */
public class GalroRioClient implements HasProperties
{
	/**
	 * A client is inactive until setActive(true) is called.
	 */
	private boolean isActive = false;				

	private int client_id;
	private String organization_name;
	private String organization_addr;
	private String organization_telnum;
	private String timezone;
	private String prsenattionGroupName;

	/**
	 * tsgroup_id and tsgroup are set separately, and nothing here keeps them matching.
	 */
	private int tsgroup_id;
	private TsGroup tsgroup;
	/**
	 * These groups stay null until set.
	 */
	private TsGroup freeSitesGroup;
	private TsGroup paidSitesGroup;

	/**
	 * Backs the HasProperties methods. It is created empty and has no defaults.
	 */
	private Properties clientProps = new Properties();

	/**
	 * @return the client_id
	 */
	public int getClient_id()
	{
		return client_id;
	}

	/**
	 * @param clientId
	 *            the client_id to set
	 */
	public void setClient_id(int clientId)
	{
		client_id = clientId;
	}

	/**
	 * @return the organization_name
	 */
	public String getOrganization_name()
	{
		return organization_name;
	}

	/**
	 * @param organizationName
	 *            the organization_name to set
	 */
	public void setOrganization_name(String organizationName)
	{
		organization_name = organizationName;
	}

	/**
	 * @return the organization_addr
	 */
	public String getOrganization_addr()
	{
		return organization_addr;
	}

	/**
	 * @param organizationAddr
	 *            the organization_addr to set
	 */
	public void setOrganization_addr(String organizationAddr)
	{
		organization_addr = organizationAddr;
	}

	/**
	 * @return the organization_telnum
	 */
	public String getOrganization_telnum()
	{
		return organization_telnum;
	}

	/**
	 * @param organizationTelnum
	 *            the organization_telnum to set
	 */
	public void setOrganization_telnum(String organizationTelnum)
	{
		organization_telnum = organizationTelnum;
	}

	/**
	 * @return the tsgroup
	 */
	public TsGroup getTsgroup()
	{
		return tsgroup;
	}

	/**
	 * @param tsgroup
	 *            the tsgroup to set
	 */
	public void setTsgroup(TsGroup tsgroup)
	{
		this.tsgroup = tsgroup;
	}

	/**
	 * @return the isActive
	 */
	public boolean isActive()
	{
		return isActive;
	}

	/**
	 * @param isActive
	 *            the isActive to set
	 */
	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	/**
	 * @return the freeSitesGroup
	 */
	public TsGroup getFreeSitesGroup()
	{
		return freeSitesGroup;
	}

	/**
	 * @param freeSitesGroup
	 *            the freeSitesGroup to set
	 */
	public void setFreeSitesGroup(TsGroup freeSitesGroup)
	{
		this.freeSitesGroup = freeSitesGroup;
	}

	/**
	 * @return the paidSitesGroup
	 */
	public TsGroup getPaidSitesGroup()
	{
		return paidSitesGroup;
	}

	/**
	 * @param paidSitesGroup
	 *            the paidSitesGroup to set
	 */
	public void setPaidSitesGroup(TsGroup paidSitesGroup)
	{
		this.paidSitesGroup = paidSitesGroup;
	}

	/**
	 * @return the tsgroup_id
	 */
	public int getTsgroup_id()
	{
		return tsgroup_id;
	}

	/**
	 * @param tsgroupId
	 *            the tsgroup_id to set
	 */
	public void setTsgroup_id(int tsgroupId)
	{
		tsgroup_id = tsgroupId;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String tzone)
	{
		timezone = tzone;
	}

	public String getPrsenattionGroupName()
	{
		return prsenattionGroupName;
	}

	public void setPrsenattionGroupName(String prsStr)
	{
		prsenattionGroupName = prsStr;
	}

	@Override
	public void setProperty(String name, String value)
	{
	// Properties extends Hashtable, so a null name or value throws NullPointerException.
	clientProps.setProperty(name, value);

}

@Override
public String getProperty(String name)
{
	return clientProps.getProperty(name);

}

@Override
public Enumeration getPropertyNames()
{
	return clientProps.propertyNames();

}

@Override
public void rmProperty(String name)
{
// Removing a name that is absent does nothing.
clientProps.remove(name);

}

/**
 * Returns the live object, so changes made through it affect this client's properties.
 */
public Properties getProperties()
{
return clientProps;

}

}
