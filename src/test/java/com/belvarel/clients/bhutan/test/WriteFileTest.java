/*
 * Runs WriteFile on a two-line input and checks the SQL it writes. Each line becomes one enumvalue
 * INSERT with enumid 21 and a sort number counting from 1, with runs of spaces collapsed and any
 * text after "@" taken as the description.
 */
package com.belvarel.clients.bhutan.test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WriteFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneInsertPerLine() throws Exception
	{
		File in = tmp.newFile("in.txt");
		File out = new File(tmp.getRoot(), "out.sql");
		Files.write(in.toPath(), Arrays.asList("Upper  Valley @North", "Lower Town"));
		WriteFile.main(new String[] { in.getPath(), out.getPath() });
		// "Upper  Valley @North" gives 'Upper Valley' and 'North', while a line without "@" gets
		// the text 'null' as its description.
		assertEquals(Arrays.asList(
			"INSERT INTO enumvalue(enumid,enumvalue,description,sortnumber) values(21,'Upper Valley','North',1);",
			"INSERT INTO enumvalue(enumid,enumvalue,description,sortnumber) values(21,'Lower Town','null',2);"),
			Files.readAllLines(out.toPath()));
	}
}
