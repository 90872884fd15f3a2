/*
 * Reads and updates client, user and administrator rows through the connection of the TimeSeriesDb
 * given at construction. Lookups by credentials, email or name bind their arguments with prepare
 * and turn the first matching row into a user with rs2user. rs2user then loads that user's client
 * through getGalroRioClient, which maps the row with rs2client, fetching the linked time-series
 * group and its free and paid subgroups, and then adds the client's properties with
 * readClientProps. Each update method runs one statement, commits, returns true, and wraps any
 * failure in a DbIoException.
 */
package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TsGroup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
* Helper Class for Belvarel Client, User Information
*/

public class GalroRioHelper

{
	private TimeSeriesDb tsdb;
	public GalroRioHelper(TimeSeriesDb tsdb) 
	{
		this.tsdb = tsdb;
	}
	
	/**
	 * Column order read by readClientProps: index 1 is the property name, 2 its value.
	 */
	public static final String propertyAttributes = "prop_name,prop_value";
	
	/**
	 * This order fixes the indices rs2client reads: 1 id, 2 name, 3 address, 4 telephone, 5 group
	 * id, 6 active flag, 7 time zone, 8 presentation group name.
	 */
	public static String galroRioClientAttributes = "client_id, organization_name, organization_addr, organization_telnum, ts_group, active,timezone,presentationgroupname";
	/**
	 * This order fixes the indices rs2user reads, from 1 for user_id to 7 for client_id, with the
	 * admin flag at 4.
	 */
	public static String galroRioUserAttributes = "user_id, user_name, password, admin, telnum, email, client_id"; 
	
	/**
	 * Prepares a statement on the database connection and binds the string arguments in order.
	 */
	private PreparedStatement prepare(String q, String... args) throws SQLException
	{
		PreparedStatement ps = tsdb.getConnection().prepareStatement(q);
		// JDBC parameters are 1-based, so args[0] binds to the first placeholder; prepare(q, "a",
		// "b") sets placeholder 1 to a and 2 to b.
		for (int i = 0; i < args.length; i++)
			ps.setString(i + 1, args[i]);
		return ps;
	}
	
	/**
	 * Returns true when at least one admin row matches both name and password. A null argument
	 * returns false without querying, and any exception from the query becomes a DbIoException.
	 */
	public boolean isGalroRioAdmininstrator(String username, String password) throws DbIoException
	{
		if(username != null && password != null)
		{
			try
			{
				String q = "Select * FROM galrorio_admin where user_name = ? and password = ?";
				PreparedStatement ps = prepare(q, username, password);
				try
				{
					ResultSet rs = ps.executeQuery();
					if(rs !=null)
					{
						if (rs.next())
							return true;
					}
				}
				finally
				{
					// Closing in finally releases the statement whether a row is found, none is
					// found, or the query throws.
					ps.close();
				}
			} catch (Exception e)
			{
				throw new DbIoException("Error verifying GalroRio Administrator . "+e);
			}
		}

		return false; 
	}

	
	/**
	 * Returns the first matching user, built with its client, or null when either argument is null
	 * or no row matches.
	 */
	public GalroRioUser getGalroRioUser(String username, String password) throws DbIoException
	{
		if(username != null && password != null)
		{
			try
			{
				String q = "Select "+galroRioUserAttributes +" FROM galrorio_user where user_name = ? and password = ?";
				PreparedStatement ps = prepare(q, username, password);
				try
				{
					ResultSet rs = ps.executeQuery();
					if(rs !=null)
					{
						if (rs.next())
							return rs2user(rs);
					}
				}
				finally
				{
					ps.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				throw new DbIoException("Error verifying GalroRio User . "+e);
			}
		}
		return null; 
	}
	
	public GalroRioUser getGalroRioUserByEmail(String email) throws DbIoException
	{
		if(email != null )
		{
			try
			{
				String q = "Select "+galroRioUserAttributes +" FROM galrorio_user where email = ?";
				PreparedStatement ps = prepare(q, email);
				try
				{
					ResultSet rs = ps.executeQuery();
					if(rs !=null)
					{
						if (rs.next())
							return rs2user(rs);
					}
				}
				finally
				{
					ps.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				throw new DbIoException("Error verifying GalroRio User . "+e);
			}
		}
		return null; 
	}
	public GalroRioUser getGalroRioUserByName(String username) throws DbIoException
	{
		if(username != null )
		{
			try
			{
				String q = "Select "+galroRioUserAttributes +" FROM galrorio_user where user_name = ?";
				PreparedStatement ps = prepare(q, username);
				try
				{
					ResultSet rs = ps.executeQuery();
					if(rs !=null)
					{
						if (rs.next())
							return rs2user(rs);
					}
				}
				finally
				{
					ps.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				throw new DbIoException("Error verifying GalroRio User . "+e);
			}
		}

		return null; 
	}
	private GalroRioUser rs2user(ResultSet rs) throws SQLException, DbIoException
	{
		GalroRioUser swUser=new GalroRioUser();
		swUser.setUserId(rs.getInt(1));
		swUser.setUserName(rs.getString(2));
		swUser.setPassword(rs.getString(3));
		// Only Y, in either case, sets the admin flag; any other value leaves the user's default.
		if (rs.getString(4).equalsIgnoreCase("Y"))
			swUser.setAdmin(true);
		swUser.setTelNum(rs.getString(5));
		swUser.setEmail(rs.getString(6));
		swUser.setClientId(rs.getInt(7));
		// Each user built here runs a further client query, and that query also reads the group
		// and the properties. A client id of 0 leaves the client null.
		GalroRioClient tcl = this.getGalroRioClient(swUser.getClientId());
		swUser.setClient(tcl);
		return swUser;
	}

	private GalroRioClient rs2client(ResultSet rs) throws SQLException, DbIoException
	{
		GalroRioClient swClient = new GalroRioClient();
		swClient.setClient_id(rs.getInt(1));
		swClient.setOrganization_name(rs.getString(2));
		swClient.setOrganization_addr(rs.getString(3));
		swClient.setOrganization_telnum(rs.getString(4));
		if(rs.getString(6).equalsIgnoreCase("Y"))
			swClient.setActive(true);
		swClient.setTimezone(rs.getString(7));
		swClient.setPrsenattionGroupName(rs.getString(8));
		// Column 5 holds the group id. The group's included subgroups are scanned, and those typed
		// free and paid (case ignored) are attached; if several share a type, the last one wins.
		TsGroup tg = tsdb.getTsGroupById(rs.getInt(5));
		swClient.setTsgroup(tg);
		for (TsGroup subgrp: tg.getIncludedSubGroups())
		{
			if (subgrp.getGroupType().equalsIgnoreCase("free"))
			{
				swClient.setFreeSitesGroup(subgrp);
			}
			if(subgrp.getGroupType().equalsIgnoreCase("paid"))
			{
				swClient.setPaidSitesGroup(subgrp);
			}
		}
		
		return swClient;
	}
	public GalroRioClient getGalroRioClient(int client_id) throws DbIoException
	{
		// An id of 0 returns null without a query; a missing row also returns null.
		if(client_id != 0)
		{
			try
			{
				String q = "Select "+galroRioClientAttributes +" FROM galrorio_client where client_id ="+client_id;
				ResultSet rs = tsdb.doQuery(q);
				if(rs !=null)
				{
					if (rs.next())
					{
						GalroRioClient cl = rs2client(rs);
						// Properties are added only after the row has been fully mapped.
						if (cl != null)
							this.readClientProps(cl);
						return cl;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				throw new DbIoException("Error retrieving  GalroRio Client . "+e);
			}
		}
		return null;
	}

	/**
	 * Builds one client per row of the whole table. An empty table yields an empty list, and an
	 * exception on any row throws and discards the partial list.
	 */
	public ArrayList<GalroRioClient> getGalroRioClientList() throws DbIoException
	{
		ArrayList <GalroRioClient> swClientList = new ArrayList<GalroRioClient>();
			try
			{
				String q = "Select "+galroRioClientAttributes +" FROM galrorio_client ";
				ResultSet rs = tsdb.doQuery(q);
				if(rs !=null)
				{
					while (rs.next())
					{
						if(rs2client(rs) != null)
							swClientList.add(rs2client(rs));
					}	
				}
				return	swClientList; 
			} catch (Exception e)
			{
				
				throw new DbIoException("Error retrieving  GalroRio Clients . "+e);
			}
	}
	
	
	/**
	 * Reads every user row with its client; GalroRioClientInfo.fillFields scans this list to pick
	 * one client's administrator and standard user.
	 */
	public ArrayList<GalroRioUser> getGalroRioUsersList() throws DbIoException
	{
		ArrayList <GalroRioUser> swUserList = new ArrayList<GalroRioUser>();
			try
			{
				String q = "Select "+galroRioUserAttributes +" FROM galrorio_user ";
				ResultSet rs = tsdb.doQuery(q);
				if(rs !=null)
				{
					while (rs.next())
					{
						if(rs2user(rs) != null)
							swUserList.add(rs2user(rs));
					}	
				}
				return	swUserList; 
			} catch (Exception e)
			{
				
				throw new DbIoException("Error retrieving  GalroRio Users . "+e);
			}
	}
	
	
	/**
	 * Sets the password on every row with that name and commits. It returns true even when no row
	 * matched, since the update count is not checked.
	 */
	public boolean updateSwUserPasswd(String user_name, String new_password) throws DbIoException
	{
			try
			{
				String q = "update galrorio_user set password = ? where user_name = ?";
				PreparedStatement ps = prepare(q, new_password, user_name);
				try
				{
					ps.executeUpdate();
				}
				finally
				{
					ps.close();
				}
				tsdb.commit();
				return true;
			} catch (Exception e)
			{
				throw new DbIoException ("Error."+e);
			}
				
	}
	/**
	 * The three strings bind to the address, telephone and time zone placeholders in that order;
	 * the client id goes into the statement text.
	 */
	public boolean updateSwClientInfo(String organization_addr, String organization_telnum, String timezone, int client_id) throws DbIoException
	{
			try
			{
				String q = "update galrorio_client set organization_addr = ?" +
						" , organization_telnum = ? , timezone = ? where client_id ="+client_id;
				PreparedStatement ps = prepare(q, organization_addr, organization_telnum, timezone);
				try
				{
					ps.executeUpdate();
				}
				finally
				{
					ps.close();
				}
				tsdb.commit();
				return true;
			} catch (Exception e)
			{
				throw new DbIoException ("Error."+e);
			}
				
	}

	public boolean updateSwUserInfo(int user_id, String telnum ) throws DbIoException
	{
			try
			{
				// Only the telephone column changes, so the user's email and other fields keep
				// their stored values.
				String q = "update galrorio_user set telnum = ? where user_id ="+user_id;
				PreparedStatement ps = prepare(q, telnum);
				try
				{
					ps.executeUpdate();
				}
				finally
				{
					ps.close();
				}
				tsdb.commit();
				return true;
			} catch (Exception e)
			{
				throw new DbIoException ("Error."+e);
			}
				
	}
	
	/**
	 * Fills in the properties of a client from the sw_client_property table.
	 * @param cl the GalroRioClient object to fill in.
	 */
	protected void readClientProps( GalroRioClient cl) 
		throws DbIoException
	{
		try
		{
			// Each returned row calls setProperty on the client with its name and value. A client
			// with no rows keeps its current properties, and the query text is passed to debug
			// before it runs.
			String q =
					"SELECT " + propertyAttributes 
					+ " FROM sw_client_property "
					+ "WHERE client_id = " + cl.getClient_id();
			tsdb.debug("Executing '" + q + "'");
			ResultSet rs = tsdb.doQuery(q);
			while(rs != null && rs.next())
			{
				cl.setProperty(rs.getString(1), rs.getString(2));
			}
	}
	catch(Exception ex)
	{
		throw new DbIoException("Error retriveing client properties."+ex);
	}

	}
	
	
}
