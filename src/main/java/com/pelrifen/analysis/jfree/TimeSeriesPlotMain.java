/*
 * Command-line tool that loads one or more time series from the database and saves them as a PNG
 * chart. runApp reads the tokens that addCustomArgs registers, turns the since and until text into
 * dates, fills a DataCollection with one series per data id, and hands it to TimeSeriesPlot in UTC
 * before writing the chart file.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.util.CmdLineArgs;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.util.IDateFormat;

import java.io.File;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class TimeSeriesPlotMain extends TempestTsdbAppTemplate {

	private StringToken outFileArg;
	private IntegerToken dataIdArg;
	private StringToken sinceArg;
	private StringToken untilArg;
	private StringToken titleArg;
	private IntegerToken widthArg;
	private IntegerToken heightArg;
	private StringToken subtitleArg;

	public TimeSeriesPlotMain() {
		super(null);
	}
	
	@Override
	protected void addCustomArgs(CmdLineArgs cmd) {
		
		// Since and until default to empty text, which runApp treats as "use the fallback time".
		sinceArg = new StringToken("S", "Since Time", "", 16, "");
		cmd.addToken(sinceArg);
		
		untilArg = new StringToken("U", "Until Time", "", 16, "");
		cmd.addToken(untilArg);

		outFileArg = new StringToken("o", "output file", "", 16, "");
		cmd.addToken(outFileArg);
		
		titleArg = new StringToken("T", "Plot Title", "", 16, "Plot Title");
		cmd.addToken(titleArg);
		
		subtitleArg = new StringToken("u", "Plot SubTitle", "", 16, "Plot SubTitle");
		cmd.addToken(subtitleArg);

		widthArg = new IntegerToken("w", "width", "", 16, 600);
		cmd.addToken(widthArg);

		heightArg = new IntegerToken("h", "height", "", 16, 400);
		cmd.addToken(heightArg);
		
		// This token has no flag letter and collects every data id given; each one becomes a
		// series.
		dataIdArg = new IntegerToken("", "data-id", "", 7, 0);
		cmd.addToken(dataIdArg);
	}

	public static void main(String[] args) throws Exception {
		TimeSeriesPlotMain app = new TimeSeriesPlotMain();
		app.execute(args);
	}
	
	@Override
	protected void runApp() throws Exception {
		
		String s = sinceArg.getValue().trim();
		// With no since time, the range starts two days back: 2 * 86400000 = 172800000 ms before
		// now.
		Date since = s.length() > 0 ? IDateFormat.parse(s) : 
			new Date(System.currentTimeMillis()-2*TimeSeriesPlot.MS_PER_DAY);
			
		s = untilArg.getValue().trim();
		Date until = s.length() > 0 ? IDateFormat.parse(s) : new Date();

		DataCollection dc = new DataCollection();
		int num = dataIdArg.NumberOfValues();
		for(int i=0; i<num; i++)
		{
			CTimeSeries cs = makeTimeSeries(dataIdArg.getValue(i));
			// Each series is filled over the same since..until range that the plot is later given.
			theDb.fillTimeSeries(cs, since, until);
			dc.addTimeSeries(cs);
		}
		
		TimeSeriesPlot tsp = new TimeSeriesPlot(titleArg.getValue(), subtitleArg.getValue(), "UTC");
		// A null SDI list makes the plot draw every series in dc.
		tsp.plot(dc, null, since, until);
		
		JFreeChart chart = tsp.getChart();
		
		// The width and height default to 600 x 400 pixels.
		ChartUtilities.saveChartAsPNG(new File(outFileArg.getValue()),
			chart, widthArg.getValue(), heightArg.getValue());
		
	}

	private static CTimeSeries makeTimeSeries(int num) throws Exception
	{
		return new CTimeSeries(num,"","");
	}
}
