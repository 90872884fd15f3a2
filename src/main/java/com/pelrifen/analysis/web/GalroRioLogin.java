package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

/**
 * The GalroRio log-in of a web session, kept as the session attribute 'login'. login checks the
 * user name and password against galrorio_user (a client's user) and galrorio_admin.
 */
public class GalroRioLogin
{
	private GalroRioUser user = null;
	private boolean administrator = false;

	public GalroRioLogin()
	{
	}

	/**
	 * @return true if the name and password belong to a client user or an administrator
	 */
	public boolean login(TempestTsdb tsdb, String userName, String password)
		throws DbIoException
	{
		user = tsdb.getGalroRioUser(userName, password);
		administrator = tsdb.isGalroRioAdmininstrator(userName, password);
		return user != null || administrator;
	}

	/** @return the logged-in client user, or null */
	public GalroRioUser getUser()
	{
		return user;
	}

	public boolean isAdministrator()
	{
		return administrator;
	}

	/** @return the client of the logged-in user, or null when no client user is logged in */
	public GalroRioClient getSwClient()
	{
		return user == null ? null : user.getClient();
	}
}
