package com.pelrifen.dcstool.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class RetProcFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        // Matches a ".proc" suffix regardless of case. Directories are always accepted so the
        // user can browse into them.
        return(f.isDirectory() || f.getName().toLowerCase().endsWith(".proc"));
    }

    public String getDescription()
    {
        // This description is a fixed English string. RetProcFileFilter1 gives the localized
        // version.
        return "Retrieval Processes (*.proc)";
    }
}
