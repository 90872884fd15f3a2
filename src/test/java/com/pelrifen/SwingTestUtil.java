package com.pelrifen;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/** Swing helpers the frame tests share: find a component, run on the event thread, wait for it. */
public class SwingTestUtil
{
	/** @return the first component of the type in c, depth first, or null. */
	public static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				return type.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container)k, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Runs c on the event thread and returns its result; what it throws is thrown here. */
	public static <T> T onEdt(Callable<T> c)
		throws Exception
	{
		Object[] out = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { out[0] = c.call(); }
			catch (Exception e) { ex[0] = e; }
		});
		if (ex[0] != null)
			throw ex[0];
		@SuppressWarnings("unchecked") T t = (T)out[0];
		return t;
	}

	/** Calls c on the event thread every 100 ms until it returns non-null; fails after ms. */
	public static <T> T waitFor(long ms, Callable<T> c)
		throws Exception
	{
		for (long i = 0; i < ms / 100; i++)
		{
			T t = onEdt(c);
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
