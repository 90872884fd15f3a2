package com.pelrifen.lrgs.gui;

import decodes.util.ChannelMap;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import lrgs.gui.MessageBrowser;

/**
 * This class displays a dialog for selecting channels, spacecraft and baud rate.
 */

public class ChannelSelectDialog extends JDialog {

    private JPanel contentPane = null;
    private JPanel checksPane = null;
    private JPanel buttonPane = null;
    private JPanel dropdownPane = null;
    private JButton OKButton = null;
    private JButton CancelButton = null;
    private JComboBox spacecraftCombo = null;
    private JComboBox baudCombo = null;
    private String[] spacecraftDropDown = null;
    /**
     * Index 0, "Any", is reported by getBaud as null.
     */
    private String[] baudDropDown =
    { "Any", "100 Only", "300 Only", "1200 Only", "100-300", "100,1200", "300-1200" };
    /**
     * Holds the initial selection on input. After OK it holds the chosen channels; after Cancel it
     * is null.
     */
    int[] selected = null;
    private static ResourceBundle genericLabels;
    private static ResourceBundle labels;
    Vector<JCheckBox> checks = new Vector<JCheckBox>();

    private JFrame myparent;
    private String spacecraft;
    private String baud;

    /**
     * This constructor is called with my parent frame, a list of selected channels, and strings for the satellite and baud rate
     * @param par my parent frame
     */
    ChannelSelectDialog(JFrame par, int[] sel, String sc, String baudRate) {
        super(par);
        myparent = par;
        contentPane = new JPanel();
        // The dialog is modal, so setVisible(true) blocks until OK or Cancel hides it, and the
        // caller then reads the results.
        setModal(true);
        selected = sel;
        spacecraft = sc;
        baud = baudRate;

        labels = MessageBrowser.getLabels();
        genericLabels = MessageBrowser.getGenericLabels();
        spacecraftDropDown = new String[] { labels.getString("SearchCriteriaEditor.both"),
                labels.getString("SearchCriteriaEditor.east"), labels.getString("SearchCriteriaEditor.west") };

        fillPanel();
        getRootPane().setContentPane(contentPane);
        setTitle(labels.getString("SearchCriteriaEditor.channelSelect"));

        // Places the dialog 75 pixels right of and below the parent's origin.
        setLocation(new Point((int) par.getLocation().getX() + 75, (int) par.getLocation().getY() + 75));
    }

    /**
     * Creates the Grid of checkboxes to display the channel-dialog
     */
    private void fillPanel() {

        int[] CHANNELS;
        ChannelMap cm = new ChannelMap();
        boolean err = false;
        try {
            cm.loadFromUrl("https://dcs1.noaa.gov/chans_by_baud.txt");
            // An empty channel list is treated the same as a load failure.
            if (cm.getChannelList().length == 0) {
                err = true;
            }
        } catch (Exception ex) {
            err = true;
        }

        // if for some reason there is a problem getting the channels from the url as a backup populate channels with all possible channels from 1 to 266
        if (err) {
            CHANNELS = new int[266];
            for (int i = 1; i <= 266; i++)
                CHANNELS[i - 1] = i;
        }
        else {
            CHANNELS = cm.getChannelList();
        }

        int rows = 30;
        // With 266 channels: 266 % 30 = 26, colfuzz = 4, cols = 270 / 30 = 9, and the width is 9 *
        // 100 = 900 pixels.
        int colfuzz = rows - (CHANNELS.length % rows);
        int cols = ((CHANNELS.length + colfuzz) / rows);
        setSize(cols * 100, 500);

        // The main bunch-o-checkboxes
        checksPane = new JPanel();
        // GridLayout fills row by row. The loop below puts index i*rows+j at row j, column i, so
        // channels run down each column.
        checksPane.setLayout(new GridLayout(rows, cols));
        checksPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        // Pane containing OK and Cancel buttons
        buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());
        OKButton = new JButton(genericLabels.getString("OK"));
        CancelButton = new JButton(genericLabels.getString("cancel"));
        OKButton.setSize(CancelButton.getSize());
        buttonPane.add(OKButton);
        buttonPane.add(CancelButton);

        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonPressed();
            }
        });
        CancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonPressed();
            }
        });

        dropdownPane = new JPanel();
        dropdownPane.setLayout(new GridBagLayout());
        dropdownPane.add(new JLabel(labels.getString("SearchCriteriaEditor.spacecraft")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        dropdownPane.add(new JLabel(labels.getString("SearchCriteriaEditor.baud")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        spacecraftCombo = new JComboBox(spacecraftDropDown);
        baudCombo = new JComboBox(baudDropDown);
        // Initialize combos
        if (spacecraft.equals("")) {
            spacecraftCombo.setSelectedIndex(0);
        }
        else {
            spacecraftCombo.setSelectedItem(spacecraft);
        }
        if (baud == null) {
            baudCombo.setSelectedIndex(0);
        }
        else {
            baudCombo.setSelectedItem(baud);
        }
        dropdownPane.add(spacecraftCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        dropdownPane.add(baudCombo, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        contentPane.setLayout(new BorderLayout());
        contentPane.add(checksPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        contentPane.add(dropdownPane, BorderLayout.NORTH);

        // Now generate a checkbox for each channel and add to the checkPane
        int channel;
        char mode;
        JCheckBox check;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                // Only the last column can run past the list. Its empty cells get blank panels so
                // the grid keeps its shape; for 266 channels, indexes 266 to 269 are padded.
                if ((i == cols - 1) && ((i * rows + j) >= CHANNELS.length)) {
                    checksPane.add(new JPanel());
                }
                else {
                    mode = 'E';
                    // Odd channels get the suffix 'E' and even channels get 'W'. okButtonPressed
                    // strips this one character.
                    if (CHANNELS[i * rows + j] % 2 == 0) mode = 'W';
                    check = new JCheckBox(Integer.toString(CHANNELS[i * rows + j]) + mode);

                    // If we are passing an already selected list then mark
                    // the items that are selected
                    if (selected != null) {
                        if (isSelected(CHANNELS[i * rows + j])) {
                            check.setSelected(true);
                        }
                    }
                    checks.add(check);
                    checksPane.add(check);
                }
            }
        }

    }

    private boolean isSelected(int c) {
        // Search the input array of selected channels for this channel
        // and return true if it is found.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == c) { return true; }
        }
        return false;
    }

    /**
     * Convert the list of selected checkboxes to an array of selected channels
     */
    private void okButtonPressed() {
        int numSelected = 0;
        for (int i = 0; i < checks.size(); i++) {
            if ((checks.get(i)).isSelected()) {
                numSelected++;
            }
        }
        // The first pass counts the checked boxes, so this array has exactly that many entries.
        selected = new int[numSelected];
        int sel = 0;
        for (int i = 0; i < checks.size(); i++) {
            if ((checks.get(i)).isSelected()) {
                // This drops the trailing E or W to get the number back; for example, "17E"
                // becomes 17.
                selected[sel] = Integer.valueOf(((checks.get(i)).getText()).substring(0, (checks.get(i)).getText().length() - 1));
                sel++;
            }
        }
        setVisible(false);
    }

    private void cancelButtonPressed() {
        // A null selection signals that the dialog was canceled.
        selected = null;
        setVisible(false);
    }

    /**
     * Getter for the array of selected channels
     * @return the array of selected channels
     */
    public int[] getSelected() {
        return selected;
    }
    
    /**
     * Gets the selected spacecraft 
     * @return Gets the selected spacecraft 
     */
    public String getSpacecraft() {
        return (String)spacecraftCombo.getSelectedItem();
    }
    
    /**
     * Gets the baud rate
     * @return Gets the baud rate
     */
    public String getBaud() {
        // Returns null for "Any", which the constructor maps back to index 0.
        if (baudCombo.getSelectedIndex() == 0) return null;
        else return (String)baudCombo.getSelectedItem();
    }

    /** For Testing */
    public static void main(String[] args) {
        JFrame par = new JFrame();
        ChannelSelectDialog csd = new ChannelSelectDialog(par, null, "", "");
        csd.setVisible(true);
    }

}
