package com.pelrifen.analysis.tslist;

import decodes.dbeditor.ChangeTracker;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class TsDbEditorTabbedPane extends JTabbedPane
{
	
	public TsDbEditorTabbedPane()
	{
		
	}
	
	/**
	 * Given a list name, locates the associated editor in the tabbed pane.
	 * Returns the first one found whose tab name matches.
	 * @param theListName the list name of interest
	 * @return the editor if one was found - otherwise null.
	 */
	public TsDbEditorTab findEditorFor(String theListName)
	{
		// theListName must not be null, because length() is called on it. An empty name never
		// matches, even a tab whose name is also empty. Tabs that are not TsDbEditorTab are
		// skipped.
		int numTabs = getTabCount();
		for(int i=0; i<numTabs; i++)
		{
			Component theComp = getComponentAt(i);
			if ((theComp == null) ||
				!(theComp instanceof TsDbEditorTab))
				continue;
			TsDbEditorTab theEditorTab = (TsDbEditorTab)theComp;
			String testString = theEditorTab.getTabName();
			if ((theListName.length() > 0) &&
				(theListName.equals(testString)))
				return theEditorTab;
		}
		return (TsDbEditorTab)null;
	}
	
	/**
	 * Locate and return the first editor tab that is a ChangeTracker
	 * with pending changes. Returns null if no such tab could be found.
	 * @return the first changed editor in the pane
	 */
	public TsDbEditorTab findFirstOpenEditor()
	{
		// A tab counts only if it is both a TsDbEditorTab and a ChangeTracker whose hasChanged()
		// is true. Tabs are scanned in tab order, and the first match wins.
		int howManyTabs = getTabCount();
		for(int i=0; i<howManyTabs; i++)
		{
			Component comp = getComponentAt(i);
			if ((comp != null) 
				&& (comp instanceof TsDbEditorTab)
				&& (comp instanceof ChangeTracker))
			{
				ChangeTracker beginTracker = (ChangeTracker)comp;
				if (beginTracker.hasChanged())
					return (TsDbEditorTab)comp;
			}
		}
		return (TsDbEditorTab)null;
	}
	
	/**
	 * Closes all the currently open editor tabs, does not check for changes.
	 */
	public void closeAll()
	{
		// The count is re-read on every pass because each forceClose shrinks the pane. A
		// forceClose that left its tab in place would keep this loop on the same index forever.
		for(int i=0; i<getTabCount(); )
		{
			Component theComp = getComponentAt(i);
			if ((theComp == null) ||
				!(theComp instanceof TsDbEditorTab))
			{
				i++;
				continue;
			}
			TsDbEditorTab theEditorTab = (TsDbEditorTab)theComp;
			// Closing removes the tab, so the index is not advanced
			theEditorTab.forceClose();
		}
	}

	/**
	 * Saves all the currently open editor tabs,
	 * does not check for changes.
	 */
	public void saveAll()
	{
		// Only tabs that also implement TsEntityOpsController are saved, and others are skipped.
		// The count is taken once, so saveEntity must not add or remove tabs.
		int howManyTabs = getTabCount();
		for(int i=0; i<howManyTabs; i++)
		{
			Component comp = getComponentAt(i);
			if ((comp != null) 
				&& (comp instanceof TsDbEditorTab)
				&& (comp instanceof TsEntityOpsController))
			{
				TsEntityOpsController controller = (TsEntityOpsController)comp;
				controller.saveEntity();
			}
		}
	}
}
