package com.pelrifen.lrgs.dcpcom;

import java.util.PriorityQueue;

/**
 * Priority queue of sessions waiting to run.
 */
public class SessionQueue
	extends PriorityQueue<PlatformSession>
{
	/**
	 * PriorityQueue is Serializable, so a fixed serialization id is declared.
	 */
	private static final long serialVersionUID = 1L;
}
