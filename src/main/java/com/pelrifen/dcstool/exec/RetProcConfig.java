/*
 * Holds the settings of one retrieval process and moves them to and from a Java properties file.
 * read() resets every field to its default, loads the file into a Properties object and copies it
 * into the public fields through PropertiesUtil. It then replaces invalid run and output codes
 * with defaults, recording a warning for each, and turns the delimiter text into real characters.
 * writeToFile() goes the other way, putting the delimiters back into text form so that a later
 * read() restores the same values.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * The public fields are the configuration itself; PropertiesUtil reads and writes them directly,
 * so their declared types decide how each property value is parsed and stored.
 */
public class RetProcConfig
{
	// Current configuration
	public String primaryDataSource;
	public String backup1DataSource;
	public String backup2DataSource;
	public String connectUser;
	/**
	 * Holds one of the Run* codes; read() turns any other character into RunInteractive and
	 * records a warning.
	 */
	public char whenToRunCode;
	public int whenRunInterval;
	public int startSecondOfDay;
	public boolean runDecodes;
	
	public String decodesOutputFormat;
	public String decodesOutputTimeZone;
	public boolean includeDelimiters;
	public String delimBefore;
	public String delimAfter;
	
	/**
	 * Holds one of the Output* codes; read() turns any other character into OutputFilePerRun.
	 */
	public char whereToPutCode;
	public int outputPeriodicHours;
	public int outputPeriodicMinutes;
	public String outputDirectory;
	
	public String outputConsumerName;
	public String outputFilenameTemplate;
	public String pipeCommand;
	public String consumerArg;
	
	public boolean execCmdAfterFile;
	public String cmdAfterFile;
	
	public boolean ignoreSensorLimits;
	public boolean removeRedundantData;
	public boolean onlyExecuteScriptsNamed;
	public String scriptsName;
	
	public String presentationGroup;
	public boolean enableComputation;
	public String configFile;
	public String rdbFileDir;
	public boolean autoBuildRDBFname;

	
	/**
	 * Emptied by clear() and compared as a whole in equals(), so two configs with the same fields
	 * but different extra properties are not equal.
	 */
	public Properties otherProps;
	
	public static final String PROC_FILE_EXTENSION = ".proc";	

	// Codes for whenToRunCode:
	public static final char RunInteractive = 'I';
	public static final char RunContinuously = 'C';
	public static final char RunPeriodicHour = 'H';
	public static final char RunPeriodicMinute = 'M';

	// Codes for whereToPutCode
	public static final char OutputPipe = 'P'; 
	public static final char OutputConsumer = 'C';
	public static final char OutputFilePerMsg = 'M';
	public static final char OutputFilePerRun = 'R';
	public static final char OutputPeriodic = 'T';


	/**
	 * Set by read() and writeToFile(File); writeToFile() with no argument writes to whatever file
	 * this holds.
	 */
	private File myFile;
	/**
	 * Stays null until the first read(), which is why hasReadWarnings() tests for null before
	 * checking the size.
	 */
	private Vector<String> readWarnings;

	/**
	 * otherProps must exist before clear() runs, because clear() empties it.
	 */
	public RetProcConfig()
	{
		otherProps = new Properties();
		this.clear();
	}

	public java.io.File getFile() { return myFile; }

	/**
	 * Path defaults such as $DCSTOOL_HOME/data are kept as literal text; nothing here expands the
	 * variables.
	 */
	public void clear()
	{
		primaryDataSource = null;
		backup1DataSource = null;
		backup2DataSource = null;
		connectUser = null;
		whenToRunCode = RunInteractive;
		whenRunInterval = 1;
		startSecondOfDay = 0;
		runDecodes = false;
		decodesOutputFormat = "human-readable";
		decodesOutputTimeZone = "UTC";
		includeDelimiters = false;
		delimBefore = "\n";
		delimAfter = "\n";
		whereToPutCode = OutputFilePerRun;
		outputPeriodicHours = 1;
		outputPeriodicMinutes = 0;
		outputDirectory = "$DCSTOOL_HOME/data";
		outputConsumerName = "file";
		outputFilenameTemplate = "$PROCNAME-$DATE(yyDDD-HHmmss)";
		pipeCommand = null;
		consumerArg = null;
		execCmdAfterFile = false;
		cmdAfterFile = null;
		ignoreSensorLimits = false;
		removeRedundantData = false;
		onlyExecuteScriptsNamed = false;
		scriptsName = null;
		presentationGroup = null;
		enableComputation = false;
		configFile = "$DECODES_INSTALL_DIR/computations.conf";
		rdbFileDir = null;
		autoBuildRDBFname = false;
		otherProps.clear();
	}

	/**
	 * Every value the file does not set keeps the default from clear(), so a file with only
	 * primaryDataSource yields an interactive run writing one file per run.
	 */
	public void read(File file)	throws IOException
	{
		this.clear();
		myFile = file;
		Logger.instance().log(1, "Opening '" + myFile.getPath()
			+ "' for reading.");
		// A new list on each call, so warnings from an earlier read do not carry over.
		readWarnings = new Vector<String>();
		FileInputStream fis = new FileInputStream(myFile);
		Properties props = new Properties();
		// The stream is closed even when load() throws; the IOException then reaches the caller
		// before any field is set.
		try { props.load(fis); }
		finally { fis.close(); }
		
		this.clear();

		PropertiesUtil.loadFromProps(this, props);

		// A missing primary source only adds a warning; the read still succeeds.
		if (primaryDataSource == null)
			readWarnings.add("No primary data source defined");

		if (whenToRunCode != RunInteractive
		 && whenToRunCode != RunContinuously
		 && whenToRunCode != RunPeriodicHour
		 && whenToRunCode != RunPeriodicMinute)
		{
			readWarnings.add("Invalid WhenToRun code '" + whenToRunCode
				+ "' defaulted to Interactive");
			whenToRunCode = RunInteractive;
		}
		
		// The file stores delimiters as ASCII text, and this turns them into the actual characters
		// used in output; writeToFile() reverses it.
		if (delimBefore != null)
			delimBefore = new String(AsciiUtil.ascii2bin(delimBefore));
		if (delimAfter != null)
			delimAfter = new String(AsciiUtil.ascii2bin(delimAfter));
		
		// An unknown output code adds a warning and falls back to one file per run, the same value
		// clear() sets.
		if (whereToPutCode != OutputPipe
		 && whereToPutCode != OutputConsumer
		 && whereToPutCode != OutputFilePerMsg
		 && whereToPutCode != OutputFilePerRun
		 && whereToPutCode != OutputPeriodic)
		{
			readWarnings.add("Invalid 'whereToPutCode' defined.");
			whereToPutCode = RetProcConfig.OutputFilePerRun;
		}
	}

	/**
	 * Later calls to writeToFile() with no argument go to this same file.
	 */
	public void writeToFile(File file)
		throws IOException
	{
		myFile = file;
		writeToFile();
	}

	/**
	 * myFile must already be set by read() or writeToFile(File).
	 */
	public void writeToFile()
		throws IOException
	{
		this.toString();
		// Opening the stream empties any existing file before the properties are built.
		FileOutputStream fos = new FileOutputStream(myFile);
		Properties props = new Properties();
		PropertiesUtil.storeInProps(this, props, null);
		// Delimiters go back to the ASCII text form that read() turns into binary.
		if (delimBefore != null)
			props.setProperty("delimBefore", AsciiUtil.bin2ascii(delimBefore.getBytes()));
		if (delimAfter != null)
			props.setProperty("delimAfter", AsciiUtil.bin2ascii(delimAfter.getBytes()));
		try { props.store(fos, "Retrieval Process configuration"); }
		finally { fos.close(); }
	}

	/**
	 * Primary and first backup data source names are compared ignoring case; every other string
	 * must match exactly, and null equals only null.
	 */
	@Override
	public boolean equals( Object ob )
	{
		if ( !(ob instanceof RetProcConfig) )
			return false;
		RetProcConfig other = (RetProcConfig)ob;
		if (! TextUtil.strEqualIgnoreCase(primaryDataSource, other.primaryDataSource))
			return false;
		if (! TextUtil.strEqualIgnoreCase(backup1DataSource, other.backup1DataSource))
			return false;
		if (! TextUtil.strEqual(backup2DataSource, other.backup2DataSource))
			return false;
		if (! TextUtil.strEqual(connectUser, other.connectUser))
			return false;

		if (whenToRunCode != other.whenToRunCode
		 || whenRunInterval != other.whenRunInterval
		 || startSecondOfDay != other.startSecondOfDay
		 || runDecodes != other.runDecodes
		 || includeDelimiters != other.includeDelimiters)
			return false;
		
		if (! TextUtil.strEqual(decodesOutputFormat, other.decodesOutputFormat))
			return false;
		if (! TextUtil.strEqual(decodesOutputTimeZone, other.decodesOutputTimeZone))
			return false;
		if (! TextUtil.strEqual(delimBefore, other.delimBefore))
			return false;
		if (! TextUtil.strEqual(delimAfter, other.delimAfter))
			return false;

		if (whereToPutCode != other.whereToPutCode ||
		    outputPeriodicHours != other.outputPeriodicHours ||
		    outputPeriodicMinutes != other.outputPeriodicMinutes ||
		    ! TextUtil.strEqual(outputDirectory, other.outputDirectory) ||
		    ! TextUtil.strEqual(outputConsumerName, other.outputConsumerName) ||
		    ! TextUtil.strEqual(outputFilenameTemplate, other.outputFilenameTemplate))
			return false;

		if (execCmdAfterFile != other.execCmdAfterFile
		 || ! TextUtil.strEqual(cmdAfterFile, other.cmdAfterFile))
			return false;
		if (! TextUtil.strEqual(pipeCommand, other.pipeCommand))
			return false;
		if (! TextUtil.strEqual(consumerArg, other.consumerArg))
			return false;
		if (ignoreSensorLimits != other.ignoreSensorLimits
		 || removeRedundantData != other.removeRedundantData
		 || onlyExecuteScriptsNamed != other.onlyExecuteScriptsNamed
		 || enableComputation != other.enableComputation
		 || autoBuildRDBFname != other.autoBuildRDBFname)
			return false;
		if (! TextUtil.strEqual(scriptsName, other.scriptsName))
			return false;
			
		if (! TextUtil.strEqual(configFile, other.configFile))
			return false;
		if (! TextUtil.strEqual(rdbFileDir, other.rdbFileDir))
			return false;
		if (! TextUtil.strEqual(presentationGroup, other.presentationGroup))
			return false;

		if (! otherProps.equals(other.otherProps))
			return false;
				
		return true;
	}

	/**
	 * Returns null if read() has never been called.
	 */
	public java.util.Vector getReadWarnings()
	{
		return readWarnings;
	}

	public boolean hasReadWarnings()
	{
		return readWarnings != null && readWarnings.size() > 0;
	}

	/**
	 * Reads the path given as the first argument and writes it back next to the original with
	 * ".copy" added, so the two files can be compared.
	 */
	public static void main(String args[])
		throws IOException
	{
		RetProcConfig rpc = new RetProcConfig();
		File f = new File(args[0]);
		rpc.read(f);
		File f2 = new File(f.getPath() + ".copy");
		rpc.writeToFile(f2);
		System.out.println("Read config and wrote to '" + f2.getPath() + "'");
	}

}
