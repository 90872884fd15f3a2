/*
 * Starts the time series editor: main creates the application object and calls execute from
 * TempestTsdbAppTemplate, and the overridden hooks here handle startup failures and the main run.
 * The badConnect and authFileEx hooks only log the error, store the exception text and clear
 * startApp. runApp then shows that text in an error dialog instead of building the frame.
 * Otherwise runApp builds and centres a TsDbEditorFrame, shows it, and then checks DtkL.check and
 * Sn.tsdbOK; if either check fails it logs and displays a composed message, waits three seconds
 * and disposes the frame. The frame, generic labels, title and error text are kept in static
 * fields so the static getters, main and displayErrorToUser can reach them.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.tsdb.BadConnectException;
import decodes.util.DecodesSettings;

import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Top-level application class and main() function for the Time Series DB
 * TsDbEditor application.
 */
public class TsDbEditor extends TempestTsdbAppTemplate
{
    // General constants
    private static String module = "TsDbEditor";
    /**
     * Environment variables in this path are expanded only when displayErrorToUser builds its
     * message.
     */
    private static String tsDbEditorLogFilePath = "$DECODES_INSTALL_DIR/bin/TsDbEditor.log";

    /** Top-level frame of this application. */
    private static Frame theFrame;

    /** Top-level frame used for "dialogs". */
    private TsDbEditorFrame tsDbframe;

    // Window construction and display.
    private boolean packFrame = false;
    /**
     * Stays true unless a startup failure hook clears it; exMsg then holds the exception text that
     * runApp displays.
     */
    private boolean startApp = true;
    private String exMsg = "";

    // Labels from the resources files, common to all
    private static ResourceBundle genericLabels;
    /**
     * Static because displayErrorToUser is static and is also reached from main, which fills this
     * field itself when runApp never ran.
     */
    private static String frameTitle;

    // Miscellaneous
    private static String errorMsg;
    private String softwareLicMsgPart1;
    private String softwareLicMsgPart2;
    private String softwareLicMsgPart3;
    private String softwareLicMsgPart4;
    private String softwareLicMsgPart5;
    private String softwareLicMsgPart6;

    /** Labels from the resources file. */
    private ResourceBundle labelDescriptions;

    /**
     * TsDbEditor constructor
     */
    public TsDbEditor()
    {
        super("TsDbEditor.log");
    }

    /**
     * Returns the Frame reference
     *
     * @return the Frame for this TsDbEditor
     */
    public TsDbEditorFrame getFrame()
    {
        return tsDbframe;
    }

    /**
     * Runs the TsDbEditor.
     */
    @Override
    public void runApp()
    {
        // Must come first: getMyLabelDescriptions also loads genericLabels, which the
        // softwareLicMsg lines below read.
        labelDescriptions = getMyLabelDescriptions();
        frameTitle = labelDescriptions.getString("TsDbEditorFrame.tsViewFrameTitle");
        errorMsg = labelDescriptions.getString("TsDbEditor.errorMsg");
        softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
        softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
        softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
        softwareLicMsgPart4 = genericLabels.getString("softwareLicMsgPart4");
        softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
        softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");

        if (startApp)
        {
            tsDbframe = new TsDbEditorFrame(getTsdb(), labelDescriptions);
            // Published so the static getTheFrame returns this frame.
            theFrame = tsDbframe;

            if (packFrame)
                tsDbframe.pack();
            else
                tsDbframe.validate();

            // Center the window
            Dimension screenSize = Toolkit.getDefaultToolkit()
                    .getScreenSize();
            Dimension frameSize = tsDbframe.getSize();

            // Clamps a copy of the frame size to the screen before centring. Example: on a
            // 1920x1080 screen a 1000x1200 frame is treated as 1000x1080 and placed at
            // ((1920-1000)/2, 0) = (460, 0); the frame itself is not resized.
            if (frameSize.height > screenSize.height)
                frameSize.height = screenSize.height;
            if (frameSize.width > screenSize.width)
                frameSize.width = screenSize.width;
            tsDbframe.setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
            tsDbframe.setVisible(true);

            // The check runs only after the frame is visible. rv picks the middle message part: -3
            // gives Part2, -1 gives Part3, -2 gives Part4, and any other value (including a
            // non-negative rv when Sn.tsdbOK is false) gives Part5. For example, rv = -1 produces
            // Part1 + " " + Part3 + Part6, with no space before Part6.
            int rv = DtkL.check();
            if (rv < 0 || !Sn.tsdbOK())
            {
                String msg = softwareLicMsgPart1 + " "
                        + ((rv == -3) ? softwareLicMsgPart2
                                : (rv == -1) ? softwareLicMsgPart3
                                        : (rv == -2) ? softwareLicMsgPart4
                                                : softwareLicMsgPart5) + softwareLicMsgPart6;
                Logger.instance().failure(msg);
                displayErrorToUser(msg);
                try
                {
                    // Waits three seconds after the error dialog has been dismissed, then closes
                    // the frame; an interruption ends the wait early and is ignored.
                    Thread.sleep(3000L);
                }
                catch (InterruptedException ex)
                {
                }
                tsDbframe.dispose();
                // After this, getFrame returns null.
                tsDbframe = null;
            }
            else
            {
                // On success, the value returned by DtkL.check is written into the log line.
                Logger.instance().info("Valid TSDB Software License, Serial Number " + rv);
            }
        }
        else
        {
            // Reached when a startup failure hook ran; exMsg holds that exception's toString text.
            displayErrorToUser(exMsg);
        }
    }

    /**
     * Returns the Label Descriptions
     *
     * @return label descriptions
     */
    public ResourceBundle getMyLabelDescriptions()
    {
        // Loads both bundles in the language from DecodesSettings. As a side effect it also sets
        // the static genericLabels, which runApp and getGenericLabels depend on.
        DecodesSettings sett = DecodesSettings.instance();
        genericLabels = LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/generic", sett.language);
        return LoadResourceBundle.getLabelDescriptions("com/pelrifen/resources/tsedit", sett.language);
    }

    /**
     * Process BadConnectException
     *
     * @param appNameArg application name
     * @param ex the BadConnectException thrown
     */
    @Override
    protected void badConnect(String appNameArg, BadConnectException ex)
    {
        // Logs to both stderr and the Logger, then records the failure so that runApp shows an
        // error instead of opening the frame.
        String err = appNameArg + " Cannot connect to DB: " + ex.getMessage();
        System.err.println(err);
        Logger.instance().failure(err);

        startApp = false;
        exMsg = ex.toString();
    }

    /**
     * Process an error reading the authorization file
     *
     * @param authFileName authorization file name
     * @param ex the Exception thrown
     */
    @Override
    protected void authFileEx(String authFileName, Exception ex)
    {
        // Same handling as badConnect, but the message includes the auth file name.
        String err = "Cannot read DB auth from file '" + authFileName + "': " + ex;
        System.err.println(err);
        Logger.instance().failure(err);

        startApp = false;
        exMsg = ex.toString();
    }

    private static void displayErrorToUser(String msg)
    {
        if (msg != null)
        {
            // Long messages are cut to their first 179 characters plus "...", so a 200-character
            // message becomes 182 characters. A null message becomes empty.
            if (msg.length() > 180)
                msg = msg.substring(0, 179) + "...";
        }
        else
        {
            msg = "";
        }

        // The dialog has no parent, so it does not depend on a frame existing. Its text is
        // errorMsg, the expanded log path in brackets and the message, wrapped at 60 columns.
        JOptionPane.showMessageDialog(null,
            AsciiUtil.wrapString(errorMsg + " [" + EnvExpander.expand(
                tsDbEditorLogFilePath) + "] " + msg, 60),
            frameTitle, JOptionPane.ERROR_MESSAGE);
    }

    public static Frame getTheFrame()
    {
        return theFrame;
    }

    public static ResourceBundle getGenericLabels()
    {
        return genericLabels;
    }

    /**
     * Executes the TsDbEditor.
     *
     * @param args Command line arguments
     */
    public static void main(String[] args)
    {
        TsDbEditor tsViewer = new TsDbEditor();
        try
        {
            tsViewer.execute(args);
        }
        catch (Exception e)
        {
            // Reached when execute throws. The labels are reloaded because errorMsg and frameTitle
            // may still be null if runApp never ran.
            Logger.instance().failure(module
                + " Can not initialize Time Series Editor. " + e.getMessage());
            // runApp was not reached, so the message texts are read here.
            ResourceBundle labels = tsViewer.getMyLabelDescriptions();
            errorMsg = labels.getString("TsDbEditor.errorMsg");
            frameTitle = labels.getString("TsDbEditorFrame.tsViewFrameTitle");
            displayErrorToUser(e.toString());
        }
    }
}
