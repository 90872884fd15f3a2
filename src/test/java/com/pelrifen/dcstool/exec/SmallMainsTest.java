package com.pelrifen.dcstool.exec;

import static com.pelrifen.dcstool.DcsToolTestHome.procs;
import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolTestHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The toolkit's small mains: DtkL reports the missing licence, RetProcConfig copies a process
 * (delimiters with a backslash and a control character come back the same), RunList lists the
 * enabled processes, RetProcStatusTest rewrites a valid status file, and RetProcStatusListTest
 * prints the statuses by name, status, counts and data source.
 */
public class SmallMainsTest
{
	@Test
	public void smallMainsPrintWhatTheyRead()
		throws Exception
	{
		DcsToolTestHome.setUp();
		File proc = new File(procs, "m-one.proc");
		write(proc, false, "primaryDataSource=msgfile\nincludeDelimiters=true\n"
			+ "delimBefore=\\\\x02\ndelimAfter=\\\\\\\\n\\\\r\\\\n\n");
		RetProcStatus st = new RetProcStatus(new File(procs, "m-one.stat").getPath(), "m-one");
		st.status = "Done";
		st.msgsThisRun = 7;
		st.writeToFile();
		RunList.instance().add("m-one");
		RunList.instance().save();

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			DtkL.main(new String[0]);
			RetProcConfig.main(new String[] { proc.getPath() });
			RunList.main(new String[0]);
			RetProcStatusTest.main(new String[] { new File(procs, "m-one.stat").getPath() });
			RetProcStatusList.instance().loadList();
			new RetProcStatusListTest().update(RetProcStatusList.instance(), null);
		}
		finally
		{
			System.setOut(out);
			RunList.instance().remove("m-one");
			RunList.instance().save();
		}
		String s = buf.toString();
		assertTrue(s.contains("check returned -3"));
		assertTrue(s.contains("\nm-one\n"));
		assertTrue(s.contains("Rewrote valid status."));
		assertTrue(s.contains("----- Sorted by DataSource:\n"));
		assertTrue(s.contains("m-one: Done, msgsThisRun=7"));

		RetProcConfig a = new RetProcConfig(), b = new RetProcConfig();
		a.read(proc);
		b.read(new File(procs, "m-one.proc.copy"));
		assertEquals("\\n\r\n", a.delimAfter);
		assertEquals(a, b);
	}
}
