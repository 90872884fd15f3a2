package com.pelrifen.dcstool.gui;

import javax.swing.JComponent;

class BadFieldException1
        extends Exception {
    JComponent badField;

    public BadFieldException1(JComponent field, String msg) {
        super(msg);
        badField = field;
    }
}
