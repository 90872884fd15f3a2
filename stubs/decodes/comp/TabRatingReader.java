/* Stand-in for OpenDCS decodes.comp.TabRatingReader: written from this project's callers. */
package decodes.comp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ilex.util.EnvExpander;

/**
 * Reads a two-column rating table: one "indep dep" pair per line, separated by tabs, commas or
 * spaces. Blank lines, '#' comments and lines that are not two numbers (headers) are skipped.
 */
public class TabRatingReader
{
	private final String fileName;

	public TabRatingReader(String fileName)
	{
		this.fileName = fileName;
	}

	public void readRatingTable(HasLookupTable table)
		throws ComputationParseException
	{
		String path = EnvExpander.expand(fileName);
		int n = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(path)))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] t = line.split("[\\t,; ]+");
				if (t.length < 2)
					continue;
				try
				{
					double x = Double.parseDouble(t[0]);
					double y = Double.parseDouble(t[1]);
					table.addPoint(x, y);
					n++;
				}
				catch(NumberFormatException ex)
				{
					// A header or label line.
				}
			}
		}
		catch(IOException ex)
		{
			throw new ComputationParseException("Cannot read rating table '" + path + "': " + ex);
		}
		if (n == 0)
			throw new ComputationParseException("No points in rating table '" + path + "'");
	}
}
