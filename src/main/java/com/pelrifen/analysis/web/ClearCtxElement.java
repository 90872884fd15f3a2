package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
 * Clears all property-values in the user context
 *
 */
public class ClearCtxElement extends PageElement
{
	public ClearCtxElement()
	{
		super();
	}

	/**
	 * Writes nothing to the page, and only the context changes.
	 */
	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		ctx.clear();
	}

}
