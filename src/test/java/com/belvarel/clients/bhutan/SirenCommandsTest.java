/*
 * Checks SirenCommands lookups by name and by number, and what its main method prints.
 */
package com.belvarel.clients.bhutan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class SirenCommandsTest
{
	@Test
	public void lookupsBothWays()
	{
		// Names must match exactly, so "s3_off" below gives -1.
		assertEquals(5, SirenCommands.getcmdnumfromCmd("S3_OFF"));
		assertEquals(SirenCommands.S3_OFF, SirenCommands.fromCommand_Value(5));
		assertEquals(SirenThreadEvent.STOP, SirenCommands.fromCommand_Value(5).getSirenThreadCmd());
		assertEquals(Arrays.asList("S-3"), SirenCommands.fromCommand_Value(5).getSiteList());
		assertEquals(SirenCommands.ALARM_LOW, SirenCommands.fromCommand_Value(SirenCommands.getcmdnumfromCmd("ALARM_LOW")));
		assertEquals(-1, SirenCommands.getcmdnumfromCmd("s3_off"));
		// A number with no command gives null rather than an exception.
		assertNull(SirenCommands.fromCommand_Value(46));
		// Whether S18_ON is unknown or its number has no command, the round trip ends in null.
		assertNull(SirenCommands.fromCommand_Value(SirenCommands.getcmdnumfromCmd("S18_ON")));
	}

	@Test
	public void mainPrintsCommand45()
	{
		// Output is captured by swapping System.out, which is restored in finally even if main
		// throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			SirenCommands.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		// Command 45 prints its name, then its site list.
		assertEquals("ALARM_CANCEL\n[S-15, S-16, S-17]\n", out.toString());
	}
}
