package com.pelrifen.dcstool.exec;

import ilex.util.Logger;
import ilex.util.StderrLogger;

import java.io.File;
import java.io.IOException;

/**
  Test the RetProcStatus class. Reads the specified file and rewrites it
  if it is a valid status object.
*/
public class RetProcStatusTest {
  
  public static void main(String[] args)
    throws IOException
  {
    if (args.length != 1)
    {
      System.err.println("Usage RetProcStatusTest <filename>");
      System.exit(1);
    }

    // Logs to stderr at full debug, so the reload and tag-check decisions are shown.
    Logger.setLogger(new StderrLogger("RetProcStatusTest"));
    Logger.instance().setMinLogPriority(Logger.E_DEBUG3);

    File f = new File(args[0]);
    // The process name is the file name with its extension, for example "goes1.stat".
    RetProcStatus rps = new RetProcStatus(f.getPath(), f.getName());
    rps.loadFromFile();
    if (rps.isValid())
    {
      System.out.println("Rewrote valid status.");
      // Rewrites the file with a fresh matching pair of time tags.
      rps.writeToFile();
    }
    else
      System.out.println("Invalid -- did not write.");
  }
}
