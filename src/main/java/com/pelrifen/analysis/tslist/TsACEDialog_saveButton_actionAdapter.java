package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listens to event of the Save button within the ACE dialog. */
class TsACEDialog_saveButton_actionAdapter implements ActionListener {

 /**
  * Forwards Save button clicks to the dialog's save handling, which validates before saving.
  */
 TsACEDialog adaptee;

 TsACEDialog_saveButton_actionAdapter(TsACEDialog adaptee) {
	 this.adaptee = adaptee;
 }
 public void actionPerformed(ActionEvent e) {
	 adaptee.saveButton_actionPerformed(e);
 }
}
