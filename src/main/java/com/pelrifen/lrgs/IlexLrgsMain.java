/*
 * Entry point that parses the command line, sets logging to UTC, and builds and runs this LrgsMain
 * subclass. Its addCustomFeatures override adds optional inputs, each one gated by a flag or value
 * in LrgsConfig. The extended DDS command factory is installed whatever those flags are. When the
 * DCP interface is enabled, the override also forces the loadDecodes and noTimeout properties to
 * true and marks the status provider active and usable.
 */
package com.pelrifen.lrgs;

import com.pelrifen.lrgs.dcpcom.SessionManager;
import com.pelrifen.lrgs.gr3110recv.GR3110Recv;

import ilex.util.Logger;

import java.io.IOException;
import java.util.TimeZone;

import lrgs.iridium.IridiumRecv;
import lrgs.ldds.LddsThread;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsMain;

public class IlexLrgsMain extends LrgsMain {
	public static final String LAST_MODIFIED = "Jun 29, 2011";
	public static final String VERSION_NUM = "8.0.0";

	@Override
	protected void addCustomFeatures()
	{
		LrgsConfig lrgsConf = LrgsConfig.instance();
		
		// A null lritInputDirPath leaves the LRIT monitor out. Any non-null value adds it, even
		// one naming no usable directory, and LritFileMonitor then reports that case itself with
		// status 4.
		if (lrgsConf.lritInputDirPath != null)
		{
			Logger.instance().info("Adding LritFileMonitor for LRGS Input.") ;
			addInput(new LritFileMonitor(this, msgArchive)) ;
		}
		else 
			Logger.instance().info("LRIT File Monitor will not be enabled " +
				" because 'lritInputDirPath' config variable is null.") ;
		
		
		if(lrgsConf.getEnableGR3110Recv())
		{
			Logger.instance().info("Adding GR3110 Receive Module.") ;
			addInput(new GR3110Recv(this, msgArchive, statusProvider));
		}
		else
		{
			Logger.instance().info("GR3110 Recv Module will not be enabled.") ;
		}
		
		if(lrgsConf.iridiumEnabled)
		{
			Logger.instance().info("Adding Iridium SBD Receive Module.") ;
			addInput(new IridiumRecv(this, msgArchive));
		}
		
		Logger.instance().info("Setting extended DDS Command Factory.");
		// Installed on every start, whatever the input flags above are set to.
		LddsThread.setCmdFactory(new DdsCmdFactoryExt());
		
		if(lrgsConf.enableDcpInterface)
		{
			Logger.instance().info("Adding DCP Interface Module.");
			addInput(new SessionManager(this,msgArchive,statusProvider));
			
			if(!lrgsConf.getLoadDecodes())
			{
				lrgsConf.setMiscProp("loadDecodes", "true");
			}
			
			//Disable socket time out setting in Lrgs main
			lrgsConf.setMiscProp("noTimeout", "true");
			
			//Force set system status and isUsable
			this.statusProvider.setSystemStatus("Active"); 
			this.statusProvider.setIsUsable(true);
			
			
		}
			
	}

	@SuppressWarnings("static-access")
	public static void main(String argv[]) throws IOException {
		cmdLineArgs.parseArgs(argv);
		// Logging is switched to UTC before the main object is constructed and run.
		Logger.instance().setTimeZone(TimeZone.getTimeZone("UTC"));
		IlexLrgsMain m = new IlexLrgsMain();
		m.run();
	}

	@Override
	public String getAppName() {
		// The application name joins a fixed prefix, VERSION_NUM and LAST_MODIFIED, separated by
		// spaces.
		return "Tempest LRGS " + VERSION_NUM + " " + LAST_MODIFIED;
	}
}
