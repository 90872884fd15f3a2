/*
 * Plain bean for a client account user: every field has a getter and setter and no other logic.
 */
package com.pelrifen.analysis.web;

/**
 * A GalroRio client account user: a row of galrorio_user with the client it belongs to.
 */
public class GalroRioUser
{
	/**
	 * Starts at -1, as does clientId, until a setter is called.
	 */
	private int userId = -1;
	private String userName = null;
	private String password = null;
	private boolean admin = false;
	private String telNum = null;
	private String email = null;
	/**
	 * clientId and client are set separately; neither setter changes the other field.
	 */
	private int clientId = -1;
	/**
	 * GalroRioLogin.getSwClient returns this field, so it gives null there until setClient is
	 * called.
	 */
	private GalroRioClient client = null;

	public GalroRioUser()
	{
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAdmin(boolean admin)
	{
		this.admin = admin;
	}

	public String getTelNum()
	{
		return telNum;
	}

	public void setTelNum(String telNum)
	{
		this.telNum = telNum;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public int getClientId()
	{
		return clientId;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public GalroRioClient getClient()
	{
		return client;
	}

	public void setClient(GalroRioClient client)
	{
		this.client = client;
	}
}
