/*
 * Accepts directories and files ending in ".proc" in any letter case for a file chooser, with a
 * description taken from the localized labels.
 */
package com.pelrifen.dcstool.gui;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

class RetProcFileFilter1 extends FileFilter
{
	private static ResourceBundle labels = RetProcMC.getLabels();
    public boolean accept(File f)
    {
        return(f.isDirectory() || f.getName().toLowerCase().endsWith(".proc"));
    }

    public String getDescription()
    {
    	return labels.getString("RetProcTabFrame.retProcsType");
    }
}
