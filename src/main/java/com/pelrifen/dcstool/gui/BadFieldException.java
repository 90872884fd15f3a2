/*
 * Checked exception carrying a message and the Swing component whose input was rejected.
 */
package com.pelrifen.dcstool.gui;

import javax.swing.JComponent;

public class BadFieldException
        extends Exception {
    JComponent badField;

    public BadFieldException(JComponent field, String msg) {
        super(msg);
        badField = field;
    }
}
