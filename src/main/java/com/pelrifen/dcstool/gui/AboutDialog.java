/*
 * Builds the About box as a modal, white information dialog. Its text is a fixed heading, the
 * toolkit start tag, an optional extra line and contact lines, shown with an icon read from the
 * icons folder under the tool home. show() builds it without an extra line and displays it.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AboutDialog {
    public static JDialog makeDialog(Component parent, String extra) {
        // A null extra adds nothing; any other value is added on its own line.
        String msg = "Vendor Systems\n"
                + ToolkitVersion.startTag()
                + (extra != null ? "\n" + extra : "")
                + "\n\nwww.vendor.example"
                + "\nSupport: support@vendor.example";

        JOptionPane pane = new JOptionPane(msg,
                JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                new ImageIcon(DcsToolConfig.instance().getDcsToolHome()
                        + File.separator + "icons"
                        + File.separator + "sutronlogo.gif"));
        // White is set on the pane, the dialog and its content pane so the whole window matches.
        pane.setBackground(Color.white);
        JDialog dlg = pane.createDialog(parent, "About DCSTool 5.1(beta)");
        dlg.setBackground(Color.white);
        dlg.getContentPane().setBackground(Color.white);
        // Because the dialog is modal, setVisible in show() blocks until the user closes it.
        dlg.setModal(true);
        return dlg;
    }

    public static void show(Component parent) {
        makeDialog(parent, null).setVisible(true);
    }
}
