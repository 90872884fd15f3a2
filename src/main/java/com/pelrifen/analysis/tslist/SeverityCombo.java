/*
 * Combo box listing severity names from the time-series database, optionally led by a blank entry,
 * that maps between the selected name and a severity id, with -1 meaning no selection.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import javax.swing.JComboBox;

public class SeverityCombo extends JComboBox
{
    TempestTsdb tsdb;
    public SeverityCombo(boolean includeBlankItem)
    {
        super();
        tsdb = TsDbEditorFrame.getTsDb();
        if (includeBlankItem)
            addItem("");
        for (String nm : tsdb.getSeverityNames())
            addItem(nm);
    }

    public SeverityCombo()
    {
        this(false);
    }
    
    /**
     * An id of -1 selects the blank entry, which exists only when the combo was built with
     * includeBlankItem set.
     */
    public void setSelection(int id)
    {
        if (id == -1)
            setSelectedItem("");
        else
            setSelectedItem(tsdb.getSeverityNameById(id));
    }
    
    /**
     * The blank entry maps back to -1; any other name is looked up to get its id.
     */
    public int getSelection()
    {
        String selName = (String)getSelectedItem();
        return selName.equals("") ? -1
            : tsdb.getSeverityIdByName(selName);
    }

}
