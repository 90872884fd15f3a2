/*
 * Forwards Cancel button clicks to the owning GroupTypeValueDialog's cancel handler, which clears
 * its change flag and closes it.
 */
package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupTypeValueDialog_cancelButton_actionAdapter
        implements ActionListener
{
    GroupTypeValueDialog adaptee;

    GroupTypeValueDialog_cancelButton_actionAdapter(GroupTypeValueDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.cancelButton_actionPerformed(e);
    }
}
