/*
 * Forwards OK button clicks to the owning GroupTypeValueDialog's OK handler, which saves the
 * edited fields and closes it.
 */
package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupTypeValueDialog_okButton_actionAdapter
        implements ActionListener
{
    GroupTypeValueDialog adaptee;
    GroupTypeValueDialog_okButton_actionAdapter(GroupTypeValueDialog adaptee)
    {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
        adaptee.okButton_actionPerformed(e);
    }
}
