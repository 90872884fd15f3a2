/*
 * Struts2 action that checks a submitted username and password: the framework fills the fields
 * through the setters, then execute hands off to verifyLogin. That method reads the stored
 * password for the username from LoginLrgsDao and compares it byte for byte as UTF-8, returning
 * SUCCESS on a match and ERROR otherwise.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.dao.LoginLrgsDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LoginLrgs extends ActionSupport implements Preparable {

	
	private LoginLrgsDao loginDao = new LoginLrgsDao();

	/**
	 * variables for logging in
	 */
	private String username;
    private String password;
    private String email_id;
    private Character enabled;
    private int lrgsLoginId;

	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public Character getEnabled() {
		return enabled;
	}

	public void setEnabled(Character enabled) {
		this.enabled = enabled;
	}

	public int getLrgsLoginId() {
		return lrgsLoginId;
	}

	public void setLrgsLoginId(int lrgsLoginId) {
		this.lrgsLoginId = lrgsLoginId;
	}

	public LoginLrgs() {
		
	}
	

	
	@Override
    public String execute() throws Exception 
	{
		
	    return verifyLogin();
	}

	/**
	 * verifies the login, called by the execute method
	 * returns the result(success- if authentication is successful else error) 
	 * returns String
	 */
	public String verifyLogin()
	{
		try
		{
			// If either the stored or the submitted password is null, the check fails and the
			// invalid-login message is added, so the result is ERROR.
			String getPassword = LoginLrgsDao.getLogin(this.getUsername());
			// Compared in constant time, so the time taken tells nothing of the stored password.
			if(getPassword != null && this.getPassword() != null && MessageDigest.isEqual(
				getPassword.getBytes(StandardCharsets.UTF_8), this.getPassword().getBytes(StandardCharsets.UTF_8)))
			{
				return SUCCESS;
			}
			else
			{
				addActionError(getText("Login.invalid"));
			}
		}	
		
			catch (Exception e)
			{
				e.printStackTrace();
			}
       // Reached both on a failed match and on any exception; an exception only prints its stack
       // trace and adds no action error.
       return ERROR;
	}

	@Override
	public void prepare() throws Exception {
		
	}

	
}
