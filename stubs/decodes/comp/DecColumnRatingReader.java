/* Stand-in for OpenDCS decodes.comp.DecColumnRatingReader: written from this project's callers. */
package decodes.comp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ilex.util.EnvExpander;

/**
 * Reads a decimal-column rating table. A header line starting with the header-line start
 * (e.g. "ght  0.00  0.01 ... 0.09") gives the column increments; each following line holds a
 * base input value and then one output per column, for input = base + increment. Blank lines,
 * '#' comments and other text lines are skipped; a later header line replaces the increments.
 * Without a header-line start, each line is one "input output" pair.
 */
public class DecColumnRatingReader
{
	private final String fileName;
	private String headerLineStart = null;

	public DecColumnRatingReader(String fileName)
	{
		this.fileName = fileName;
	}

	public void setHeaderLineStart(String start)
	{
		headerLineStart = start;
	}

	public void readRatingTable(HasLookupTable table)
		throws ComputationParseException
	{
		String path = EnvExpander.expand(fileName);
		boolean noHeader = headerLineStart == null || headerLineStart.trim().length() == 0;
		double[] incs = noHeader ? new double[] { 0.0 } : null;
		int n = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(path)))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				if (!noHeader && line.toLowerCase().startsWith(headerLineStart.trim().toLowerCase()))
				{
					String[] t = line.substring(headerLineStart.trim().length()).trim().split("[\\s,]+");
					incs = new double[t.length];
					try
					{
						for(int i = 0; i < t.length; i++)
							incs[i] = Double.parseDouble(t[i]);
					}
					catch(NumberFormatException ex)
					{
						throw new ComputationParseException("Bad header line '" + line + "' in '"
							+ path + "'");
					}
					continue;
				}
				if (incs == null)
					continue;
				String[] t = line.split("[\\s,]+");
				double base;
				try { base = Double.parseDouble(t[0]); }
				catch(NumberFormatException ex) { continue; }
				for(int i = 1; i < t.length && i <= incs.length; i++)
				{
					try
					{
						double dep = Double.parseDouble(t[i]);
						double x = base + incs[i - 1];
						table.addPoint(Math.round(x * 1.0e6) / 1.0e6, dep);
						n++;
					}
					catch(NumberFormatException ex)
					{
						// An empty cell, e.g. "-" or "*".
					}
				}
			}
		}
		catch(IOException ex)
		{
			throw new ComputationParseException("Cannot read rating table '" + path + "': " + ex);
		}
		if (incs == null)
			throw new ComputationParseException("No header line starting with '" + headerLineStart
				+ "' in '" + path + "'");
		if (n == 0)
			throw new ComputationParseException("No points in rating table '" + path + "'");
	}
}
