/*
 * Manages rows of tsdb_autocreate_exclude, each pairing a site id with a data type id under a
 * record id. Listing reads all rows ordered by rec_id and resolves each id into a Site and a
 * DataType where one is set. Saving inserts or updates depending on the record id, and each write
 * commits at once. An id of -1 means "not set" for the record, site and data type.
 */
package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AutoCreateExcludeHelper
{
	TempestTsdb tsdb;
	/**
	 * @param tsdb TempestTsdb object
	 */
	public AutoCreateExcludeHelper(TempestTsdb tsdb)
	{
		super();
		this.tsdb = tsdb;
	}
	
	/**
	 * 
	 * @return list of all records from tsdb_autocreate_exclude table
	 * @throws DbIoException
	 */
	public ArrayList<AutoCreateExclude> getAutoCreateExcludeList() throws DbIoException
	{
		ArrayList<AutoCreateExclude> list = new ArrayList<AutoCreateExclude>();
		try
		{
			// Ordering by rec_id gives a stable list order.
			ResultSet rs = tsdb.doQuery("SELECT rec_id, site_id, data_type_id FROM tsdb_autocreate_exclude "
					+ "ORDER BY rec_id");
			while (rs != null && rs.next())
				list.add(rs2AutoCreateExclude(rs));
		}
		catch (SQLException ex)
		{
			// A SQLException is logged and rethrown as a DbIoException.
			String msg = "Error while retrieving Auto Create Exclude records from "
					+ "tsdb_autocrete_exclude table " + ex;
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
		catch (DbIoException ex)
		{
			// A DbIoException is logged and rethrown with only its message kept.
			String msg = "Error while retrieving Auto Create Exclude records from "
					+ "tsdb_autocrete_exclude table " + ex.getLocalizedMessage();
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
		return list;
	}

	/**
	 * 
	 * @param rs ResultSet
	 * @return AutoCreateExclude object created from ResultSet
	 * @throws DbIoException
	 */
	private AutoCreateExclude rs2AutoCreateExclude(ResultSet rs) throws DbIoException
	{
		try
		{
			AutoCreateExclude ac;
			int rec = rs.getInt(1);
			int siteId = rs.getInt(2);
			int dtId = rs.getInt(3);
			Site site = null;
			DataType dt = null;
			
			// A site id of -1 leaves site null; a failed lookup only warns, so the row is still
			// listed.
			if (siteId != -1)
			{
				try
				{
					site = tsdb.getSiteById(siteId);
				}
				catch(NoSuchObjectException ex)
				{
					String msg = "rs2AutoCreateExclude: " + ex;
					tsdb.warning(msg);
				}
			}

			if (dtId != -1)
				dt = tsdb.getDataTypeById(dtId);
			// The raw ids are kept beside the resolved objects, so a row keeps its ids even when a
			// lookup returned nothing.
			ac = new AutoCreateExclude(rec, siteId, dtId, site, dt);
			
			return ac;
		}
		catch(SQLException ex)
		{
			String msg = "rs2AutoCreateExclude: " + ex;
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	/**
	 * Creates/updates a record in tsdb_autocreate_exclude table based on AutoCreateExclude object.
	 * 
	 * @param ae AutoCreateExclude object
	 * @throws DbIoException
	 */
	public void saveAutoCreteExclude(AutoCreateExclude ae) throws DbIoException
	{
		if(ae == null)
			return;
		String query = "";

		if(ae.getRecId() == -1)
		{
			// A new key is stored in the object before the INSERT, so the caller holds the new
			// record id afterwards.
			ae.setRecId(tsdb.getKey("tsdb_autocreate_exclude"));

			query = "INSERT INTO tsdb_autocreate_exclude " +
					"( rec_id, site_id, data_type_id ) VALUES( "  
					+ ae.getRecId() + ", "
					+ ae.getSiteId() + ", " 
					+ ae.getDataTypeId() + ")";
			tsdb.doModify(query);
			tsdb.commit();
		}
		else
		{
			query = "UPDATE tsdb_autocreate_exclude" 
				+ " SET site_id = " + ae.getSiteId()
				+ ", data_type_id = " + ae.getDataTypeId() 
				+ " WHERE rec_id = " + ae.getRecId();

			tsdb.doModify(query);
			tsdb.commit();
		}
	}
	
	public void deleteAutoCreateExclude(int recId) throws DbIoException
	{
		// A record id of -1 was never saved, so nothing is deleted.
		if(recId != -1)
		{
			String query = "DELETE from tsdb_autocreate_exclude WHERE rec_id = " + recId;
			
			tsdb.doModify(query);
			tsdb.commit();
		}
	}
}
