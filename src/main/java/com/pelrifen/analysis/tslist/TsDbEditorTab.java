package com.pelrifen.analysis.tslist;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
TsDbEditorTab is an abstract superclass for all tabs that must have a particular tab name
for the tsdb editor tool.
*/
public abstract class TsDbEditorTab extends JPanel
{
	/** This is used to name a tab label for display */
	private String tabName = "";
	
	/**
	* Shows the given dialog centered on the editor frame.
	*/
	public void launchDialog(JDialog dialogWindow)
	{
		// The dialog is centred over the editor frame using its preferred size, so that size
		// should be set before calling. Example: a frame at (100,50) sized 800x600 and a dialog of
		// 400x300 give (100+200, 50+150) = (300,200). If the dialog is larger than the frame, the
		// offset goes negative and the dialog starts left of or above the frame.
		JFrame theParent = TsDbEditorFrame.instance();
		// ** ensure the dialog box is displayed in the center of the frame **
	    // get parent info
	    Point    pt           = theParent.getLocation();
	    Dimension parentSize   = theParent.getSize();
	    Dimension dialogSize   = dialogWindow.getPreferredSize();
	    //set dialog position based on parent location
	    dialogWindow.setLocation(((parentSize.width  - dialogSize.width)  / 2) + pt.x,
	    		((parentSize.height - dialogSize.height) / 2) + pt.y);
	    // Show the dialog ...
	    dialogWindow.setVisible(true);
	}
	
	/*
	 * Force this tab to close, without prompting for a save of pending changes.
	 *
	 * This abstract method forces a close explicitly. It needs to be implemented
	 * by inheriting classes.
	 */
	abstract public void forceClose();
	
	/**
	 * Get the name of the tab.
	 * @return the tabName String.
	 */
	public String getTabName()
	{
		return tabName;
	}
	
	/**
	 * Set the tab name.
	 * @param tabName value for the tabName String.
	 */
	public void setTabName(String tabName)
	{
		this.tabName = tabName;
	}
	

}
