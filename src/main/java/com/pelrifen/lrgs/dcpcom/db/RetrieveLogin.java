/*
 * Empty action class; all behavior comes from the inherited ActionSupport.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.opensymphony.xwork2.ActionSupport;

/**
 * Without overrides, execute() keeps ActionSupport's default of returning SUCCESS.
 */
public class RetrieveLogin extends ActionSupport {

 
}
