package com.pelrifen.util;

/** Something that shows progress messages of a long task. */
public interface ShowsProgress
{
	public void progress(String msg);
}
