/*
 * Signals a failed lookup or move in the image directory tree.
 */
package com.pelrifen.analysis.web.image;

public class ImageTreeException
	extends Exception
{
	public ImageTreeException(String msg)
	{
		super(msg);
	}
}
