package com.pelrifen.analysis.tslist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listens to event of the Close button within the ACE dialog. */
class TsACEDialog_closeButton_actionAdapter implements ActionListener {

	/**
	 * Forwards Close button clicks to the dialog's close handling, which may prompt to save.
	 */
	TsACEDialog adaptee;

	TsACEDialog_closeButton_actionAdapter(TsACEDialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.closeButton_actionPerformed(e);
	}
}
