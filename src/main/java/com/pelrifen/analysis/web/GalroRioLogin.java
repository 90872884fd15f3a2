package com.pelrifen.analysis.web;

/**
 * The GalroRio log-in of a web session, kept as the session attribute 'login' once the user name
 * and password were found in galrorio_user (TempestTsdb.getGalroRioUser).
 */
public class GalroRioLogin
{
	private GalroRioUser user;

	public GalroRioLogin(GalroRioUser user)
	{
		this.user = user;
	}

	/** @return the logged-in user */
	public GalroRioUser getUser()
	{
		return user;
	}

	/** @return the client of the logged-in user, or null when there is none */
	public GalroRioClient getSwClient()
	{
		return user == null ? null : user.getClient();
	}
}
