package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Database;
import decodes.db.PresentationGroup;
import decodes.sql.SqlDatabaseIO;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimeZone;

public class GalroRioClientInfo
{
	private String orgName;
	private String orgAdd1;
	private String orgAdd2;
	private String tsGroup;
	private boolean active;
	private String timezone;
	private String presGrp;
	private String adminUser;
	private String adminPass;
	private String adminEmail;
	private String adminTelNum;
	private String stdUser;
	private String stdPass;
	private String stdEmail;
	private String stdTelNum;
	private int clientId;
	private String tz;
	private TempestTsdb tsdb;
	private GalroRioClient client;
	private GalroRioUser swAdminUser;
	private GalroRioUser swStdUser;
	private ArrayList<String> timezoneList = new ArrayList<String>();
	private ArrayList<TsGroup> groupList = new ArrayList<TsGroup>();
	private ArrayList<String> presGrpList = new ArrayList<String>();
	
	
	private static String validProperties[] =
	{
		"latitude - median latitude of all sites",
		"longitude - median longitude of all sites",
		"zoom - zoom level on google map"
		
	};

	public static String[] ids = TimeZone.getAvailableIDs();
	
	public GalroRioClientInfo()
	{
		super();
	}
	/**
	 * @return the orgName
	 */
	public String getOrgName()
	{
		return orgName;
	}
	/**
	 * @param orgName the orgName to set
	 */
	public void setOrgName(String orgName)
	{
		this.orgName = orgName;
	}
	/**
	 * @return the orgAdd1
	 */
	public String getOrgAdd1()
	{
		return orgAdd1;
	}
	/**
	 * @param orgAdd1 the orgAdd1 to set
	 */
	public void setOrgAdd1(String orgAdd1)
	{
		this.orgAdd1 = orgAdd1;
	}
	/**
	 * @return the orgAdd2
	 */
	public String getOrgAdd2()
	{
		return orgAdd2;
	}
	/**
	 * @param orgAdd2 the orgAdd2 to set
	 */
	public void setOrgAdd2(String orgAdd2)
	{
		this.orgAdd2 = orgAdd2;
	}
	/**
	 * @return the tsGroup
	 */
	public String getTsGroup()
	{
		return tsGroup;
	}
	/**
	 * @param tsGroup the tsGroup to set
	 */
	public void setTsGroup(String tsGroup)
	{
		this.tsGroup = tsGroup;
	}
	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
	/**
	 * @return the timezone
	 */
	public String getTimezone()
	{
		return timezone;
	}
	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}
	/**
	 * @return the presGrp
	 */
	public String getPresGrp()
	{
		return presGrp;
	}
	/**
	 * @param presGrp the presGrp to set
	 */
	public void setPresGrp(String presGrp)
	{
		this.presGrp = presGrp;
	}
	/**
	 * @return the adminUser
	 */
	public String getAdminUser()
	{
		return adminUser;
	}
	/**
	 * @param adminUser the adminUser to set
	 */
	public void setAdminUser(String adminUser)
	{
		this.adminUser = adminUser;
	}
	/**
	 * @return the adminPass
	 */
	public String getAdminPass()
	{
		return adminPass;
	}
	/**
	 * @param adminPass the adminPass to set
	 */
	public void setAdminPass(String adminPass)
	{
		this.adminPass = adminPass;
	}
	/**
	 * @return the adminEmail
	 */
	public String getAdminEmail()
	{
		return adminEmail;
	}
	/**
	 * @param adminEmail the adminEmail to set
	 */
	public void setAdminEmail(String adminEmail)
	{
		this.adminEmail = adminEmail;
	}
	/**
	 * @return the adminTelNum
	 */
	public String getAdminTelNum()
	{
		return adminTelNum;
	}
	/**
	 * @param adminTelNum the adminTelNum to set
	 */
	public void setAdminTelNum(String adminTelNum)
	{
		this.adminTelNum = adminTelNum;
	}
	/**
	 * @return the stdUser
	 */
	public String getStdUser()
	{
		return stdUser;
	}
	/**
	 * @param stdUser the stdUser to set
	 */
	public void setStdUser(String stdUser)
	{
		this.stdUser = stdUser;
	}
	/**
	 * @return the stdPass
	 */
	public String getStdPass()
	{
		return stdPass;
	}
	/**
	 * @param stdPass the stdPass to set
	 */
	public void setStdPass(String stdPass)
	{
		this.stdPass = stdPass;
	}
	/**
	 * @return the stdEmail
	 */
	public String getStdEmail()
	{
		return stdEmail;
	}
	/**
	 * @param stdEmail the stdEmail to set
	 */
	public void setStdEmail(String stdEmail)
	{
		this.stdEmail = stdEmail;
	}
	/**
	 * @return the stdTelNum
	 */
	public String getStdTelNum()
	{
		return stdTelNum;
	}
	/**
	 * @param stdTelNum the stdTelNum to set
	 */
	public void setStdTelNum(String stdTelNum)
	{
		this.stdTelNum = stdTelNum;
	}
	/**
	 * @return the client
	 */
	public GalroRioClient getClient()
	{
		return client;
	}
	/**
	 * @param client the client to set
	 */
	public void setClient(GalroRioClient client)
	{
		this.client = client;
	}
	/**
	 * @return the swAdminUser
	 */
	public GalroRioUser getSwAdminUser()
	{
		return swAdminUser;
	}
	/**
	 * @param swAdminUser the swAdminUser to set
	 */
	public void setSwAdminUser(GalroRioUser swAdminUser)
	{
		this.swAdminUser = swAdminUser;
	}
	/**
	 * @return the swStdUser
	 */
	public GalroRioUser getSwStdUser()
	{
		return swStdUser;
	}
	/**
	 * @param swStdUser the swStdUser to set
	 */
	public void setSwStdUser(GalroRioUser swStdUser)
	{
		this.swStdUser = swStdUser;
	}
	/**
	 * @return the list of valid properties
	 */
	public String[] listValidProperties()
	{
		return validProperties;
	}

	
	public void setTimezoneList()
	{

		Arrays.sort(ids);
		for (int i =0 ; i< ids.length; i++)
		{
			timezoneList.add(ids[i]);
		}

	}
	
	public ArrayList<String> getTimezoneList()
	{
		return timezoneList;
	}

	/**
	 * @return the ids
	 */
	public static String[] getIds()
	{
		return ids;
	}

	/**
	 * @param ids the ids to set
	 */
	public static void setIds(String[] ids)
	{
		GalroRioClientInfo.ids = ids;
	}

	/**
	 * @return the clientId
	 */
	public int getClientId()
	{
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	/**
	 * @return the tz
	 */
	public String getTz()
	{
		return tz;
	}

	/**
	 * @param tz the tz to set
	 */
	public void setTz(String tz)
	{
		this.tz = tz;
	}

	/**
	 * @return the groupList
	 */
	public ArrayList<TsGroup> getGroupList()
	{
		return groupList;
	}

	/**
	 * @param groupList the groupList to set
	 */
	public void setGroupList(ArrayList<TsGroup> groupList)
	{
		this.groupList = groupList;
	}

	public void setGroupList() throws GalroRioException
	{
		try
		{
			groupList = tsdb.getTsGroupList("galrorio");
		} catch (DbIoException e)
		{
			throw new GalroRioException("Error fetching TS Group list. "+e.getMessage());
		}
		
	}
	public void init(UserContext userContext, String clientId)
	{
        try
		{
			// Init DECODES
			this.initDecodes(userContext);
			
			// Keep the parsed id locally; clear() resets the clientId field.
			int propNum = Integer.parseInt(clientId);
			
			this.clear();
			
			if(userContext != null)
			{
				tsdb = userContext.getTsdb();
				
				if(propNum <= -1 )
					throw new WebPageException("Invalid client id :"+clientId+". No Client with this id !");
				
				client = tsdb.getGalroRioClientById(propNum);
				this.clear();
				
				if(client != null)
					this.fillFields();
				this.setTimezoneList();
				this.setGroupList();
				this.setPresGrpList();
	
				
			}
		
		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.instance().failure("Unexpected error."+e.getMessage());
			this.clear();
			client = null;
			swAdminUser = null;
			swStdUser = null;
		}
	}
		
	/**
	 * Initialize the DECODES database.
	 * @throws Exception for any problem.
	 */
	public void initDecodes(UserContext userContext)
		throws Exception
	{
		Database db = new Database();
		Database.setDb(db);
			
		SqlDatabaseIO dbio = new SqlDatabaseIO();
		dbio.useExternalConnection(userContext.getTsdb().getConnection(), 
			userContext.getTsdb().getKeyGenerator(), "TSDB");
		db.setDbIo(dbio);

		db.enumList.read();
		db.dataTypeSet.read();
		db.engineeringUnitList.read();		
		db.siteList.read();
	}

	/**
	 * @return the presGrpList
	 */
	public ArrayList<String> getPresGrpList()
	{
		return presGrpList;
	}

	public void setPresGrpList()
	{
		Database db = Database.getDb();
		for (Iterator it= db.getPresentationGroupList().iterator(); it.hasNext(); )
		{
			PresentationGroup grp = (PresentationGroup)it.next();
			presGrpList.add(grp.groupName);
		}
	}
	
	private void fillFields() throws DbIoException
	{
		clientId = client.getClient_id();
		orgName = client.getOrganization_name();
		orgAdd1 = client.getOrganization_addr();
		tsGroup = client.getTsgroup() == null ? "" : client.getTsgroup().getGroupName();
		active = client.isActive();
		timezone = tz = client.getTimezone();
		presGrp = client.getPrsenattionGroupName();
		// The client's users: its administrator and its standard user.
		for (GalroRioUser u : new GalroRioHelper(tsdb).getGalroRioUsersList())
		{
			if (u.getClientId() != clientId)
				continue;
			if (u.isAdmin())
			{
				swAdminUser = u;
				adminUser = u.getUserName();
				adminEmail = u.getEmail();
				adminTelNum = u.getTelNum();
			}
			else
			{
				swStdUser = u;
				stdUser = u.getUserName();
				stdEmail = u.getEmail();
				stdTelNum = u.getTelNum();
			}
		}
	}

	private void clear()
	{
		this.orgName = "";
		this.orgAdd1 = "";
		this.orgAdd2 = "";
		this.tsGroup = "";
		this.active = false;
		this.timezone = "";
		this.presGrp = "";
		this.adminUser = "";
		this.adminPass = "";
		this.adminEmail = "";
		this.adminTelNum = "";
		this.stdUser = "";
		this.stdPass = "";
		this.stdEmail = "";
		this.stdTelNum= "";
		this.clientId = 0;
		this.tz = "";
		getPresGrpList().clear();
		getGroupList().clear();
		getTimezoneList().clear();

	}

	public boolean save()
	{
		if (this.getOrgName() != null && this.getOrgName().length()> 0)
		{
			GalroRioClient swclient = new GalroRioClient();
			swclient.setOrganization_name(this.getOrgName());
			swclient.setOrganization_addr((this.getOrgAdd1()+" "+this.getOrgAdd2()).trim());
			if (client == null)
				return false;
			try
			{
				// What the client and user tables take: address, time zone, passwords, telephones.
				tsdb.updateSwClientInfo(swclient.getOrganization_addr(),
					client.getOrganization_telnum(), timezone, client.getClient_id());
				if (swAdminUser != null)
				{
					if (adminPass != null && adminPass.length() > 0)
						tsdb.updateSwUserPasswd(swAdminUser.getUserName(), adminPass);
					tsdb.updateSwUserInfo(swAdminUser.getUserId(), adminTelNum);
				}
				if (swStdUser != null)
				{
					if (stdPass != null && stdPass.length() > 0)
						tsdb.updateSwUserPasswd(swStdUser.getUserName(), stdPass);
					tsdb.updateSwUserInfo(swStdUser.getUserId(), stdTelNum);
				}
			}
			catch (DbIoException ex)
			{
				Logger.instance().failure("Cannot save client " + client.getClient_id() + ": " + ex);
				return false;
			}
		}
		return true;
	}
}
