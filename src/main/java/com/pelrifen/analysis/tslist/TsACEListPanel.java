/*
 * Shows a centered title and subtitle above an ACE list selection panel that it creates with the
 * same resource bundle. The owner frame starts as null and is supplied later through setParent.
 * The selection panel is given this panel, and the edit dialog reaches the frame through it.
 */
package com.pelrifen.analysis.tslist;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TsACEListPanel extends JPanel {

    private BorderLayout borderLayout1 = new BorderLayout();
    private String listTitle;
    private String subListTitle;
    private TsACEListSelectPanel tsACListSelectPanel;

    public TsDbEditorFrame parent;
    public TsACEListPanel( ResourceBundle labels ) {
        super();

        this.listTitle = labels.getString( "TsACEListPanel.listTitle" );
        this.subListTitle = labels.getString( "TsACEListPanel.subListTitle" );
        // The select panel is built before parent is set, so it must not need the frame while it
        // is being constructed.
        tsACListSelectPanel = new TsACEListSelectPanel( this , labels );

        parent = null;
        // Layout errors are only printed, so the panel is still returned even if laying it out
        // fails.
        try{
            jbInit();
        }
        catch( Exception e ){
            e.printStackTrace();
        }
    }

    public void setParent( TsDbEditorFrame p ){
        parent = p;
    }

    private void jbInit() throws Exception {

        setLayout( borderLayout1 );
        JPanel panelLabels = new JPanel();
        JLabel mainLabel = new JLabel();
        JLabel subLabel = new JLabel();

        subLabel.setHorizontalAlignment( SwingConstants.CENTER );
        subLabel.setText( subListTitle );
        panelLabels.setLayout( new BorderLayout() );
        panelLabels.add( mainLabel, BorderLayout.NORTH );
        panelLabels.add( subLabel, BorderLayout.CENTER );

        mainLabel.setHorizontalAlignment( SwingConstants.CENTER );
        mainLabel.setText( listTitle );
        add( panelLabels, BorderLayout.NORTH );
        add( tsACListSelectPanel, BorderLayout.CENTER );
    }
}
