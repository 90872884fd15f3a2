package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.Site;

/**
 * A row of tsdb_autocreate_exclude: decoded data for this site and data type gets no new time
 * series. A site or data type id of -1 means 'any'.
 */
public class AutoCreateExclude
{
	private int recId;
	private int siteId;
	private int dataTypeId;
	private Site site;
	private DataType dataType;

	public AutoCreateExclude()
	{
		this(-1, -1, -1, null, null);
	}

	public AutoCreateExclude(int recId, int siteId, int dataTypeId, Site site, DataType dt)
	{
		this.recId = recId;
		this.siteId = siteId;
		this.dataTypeId = dataTypeId;
		this.site = site;
		this.dataType = dt;
	}

	public int getRecId()
	{
		return recId;
	}

	public void setRecId(int recId)
	{
		this.recId = recId;
	}

	public int getSiteId()
	{
		return siteId;
	}

	public void setSiteId(int siteId)
	{
		this.siteId = siteId;
	}

	public int getDataTypeId()
	{
		return dataTypeId;
	}

	public void setDataTypeId(int dataTypeId)
	{
		this.dataTypeId = dataTypeId;
	}

	public Site getSite()
	{
		return site;
	}

	public void setSite(Site site)
	{
		this.site = site;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public void setDataType(DataType dataType)
	{
		this.dataType = dataType;
	}
}
