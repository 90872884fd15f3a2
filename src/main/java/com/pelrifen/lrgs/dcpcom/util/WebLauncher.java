package com.pelrifen.lrgs.dcpcom.util;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * Runs the DCP-com configuration web application (src/main/dcpcom-webapp, with Struts2Dispatcher
 * and struts.xml) in an embedded Tomcat at http://localhost:PORT/dcpcom/.
 * Arguments: [port (default 8088)] [webapp directory].
 */
public class WebLauncher
{
	public static Tomcat start(int port, String webappDir)
		throws Exception
	{
		Tomcat tomcat = new Tomcat();
		File base = new File(System.getProperty("java.io.tmpdir"), "dcpcom-tomcat-" + port);
		base.mkdirs();
		tomcat.setBaseDir(base.getPath());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.addWebapp("/dcpcom", new File(webappDir).getAbsolutePath());
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args)
		throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		Tomcat tomcat = start(port, args.length > 1 ? args[1] : "src/main/dcpcom-webapp");
		System.out.println("DCP-com configuration at http://localhost:" + port + "/dcpcom/");
		tomcat.getServer().await();
	}
}
