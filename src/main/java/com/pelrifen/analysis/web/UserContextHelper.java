/*
 * Binds a TwUserContext to the HTTP session under the attribute "TwUserCtx". The first call
 * creates and stores it with a temporary directory under the web application's /tw/tmp. Later
 * calls reuse it and copy the session's "group" attribute into its properties. Either way, the
 * database connection is replaced when it is missing or reports not connected. getUserContext
 * returns null until initUserContext has run.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.webgen.TempestDbCon;
import com.pelrifen.analysis.webgen.TwUserContext;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

public class UserContextHelper {
	private TwUserContext userContext = null;

	public UserContextHelper() {
		super();
	}
	
	public void initUserContext(HttpSession session){
		
		System.out.println("Trying to get UserContext.");
		// The session attribute must hold a TwUserContext, or this cast fails.
		userContext = (TwUserContext)session.getAttribute("TwUserCtx");
		if (userContext == null)
		{
			System.out.println("Creating new UserContext.");
			userContext = new TwUserContext();
			session.setAttribute("TwUserCtx", userContext);
			// Where the page servlet, which takes this context on, writes its charts.
			userContext.setTmpDir(new File(session.getServletContext().getRealPath("/tw/tmp")));
		}
		else
		{
			System.out.println("Using existing UserContext.");
			String grp = (String)session.getAttribute("group");
			if (grp != null)
			{
				userContext.setProperty("group", grp);
			}
		}

		try
		{
			// A ServletException here is only printed, so the context may be left with no database
			// connection.
			if (userContext.getTsdb() == null
					|| !userContext.getTsdb().isConnected())
				userContext.setTsdb(TempestDbCon.getTempestDbCon());
		} 
		catch (ServletException e) {
			
			e.printStackTrace();
		}
	}

	public TwUserContext getUserContext() {
		return userContext;
	}

	public void setUserContext(TwUserContext userContext) {
		this.userContext = userContext;
	}
	
	
}
