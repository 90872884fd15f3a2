/*
 * Lists the states a session can be in; main prints each name in declaration order.
 */
package com.pelrifen.lrgs.dcpcom;

/**
 * The states of a session.
 */
public enum SessionState 
{
	Waiting,
	Ready,
	Initializing, 
	Opening,
	Connecting,
	Authenticating,
	InitProtocol,
	Running, 
	Cleaning,
	Failed,
	Success,
	Disconnected, 
	Unknown;
	
	public static void main(String[] args)
	{
		for(SessionState s : values())
			System.out.println(s.toString());
	}
}
