/*
 * Struts 2 filter that, after the standard dispatcher setup, builds the Hibernate session factory
 * once when the web application starts.
 */
package com.pelrifen.lrgs.dcpcom.util;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.struts2.dispatcher.FilterDispatcher;

public class Struts2Dispatcher extends FilterDispatcher {

	@Override
	public void init(FilterConfig config) throws ServletException {
		System.out.println("initiate");
		// The base dispatcher is initialized before Hibernate.
		super.init(config);
		try {
			HibernateUtil.createSessionFactory();
			System.out.println("application initializing successfully");
		} catch (Exception ex) {
			System.out.println("falied !!!!!!!!!!!!!!!!!!");
			ex.printStackTrace();
		}

	}
}
