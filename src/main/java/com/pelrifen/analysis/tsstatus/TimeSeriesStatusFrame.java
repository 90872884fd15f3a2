/*
 * Shows a Swing window where the user picks a date range and a time-series group, then sees a
 * status table of the matching series read from the database. The constructor builds the layout
 * using label text read from the static resource bundles of TimeSeriesStatusFrameTester, so those
 * bundles must be loaded before the frame is created. setDb stores the database, loads and sorts
 * the groups, expands each one, lists them in the combo box, and then calls fill. fill builds a
 * DataCollection over the chosen range and gives it to the table. The corrections button opens a
 * corrections frame for the selected row.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.TopFrame;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.gui.DateTimeCalendar;
import ilex.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TimeSeriesStatusFrame extends TopFrame implements ActionListener
{
	/**
	 * Localized texts filled in by setAllLabels; refreshText and correctionsText are also the
	 * action commands that actionPerformed compares against.
	 */
	private String timeSeriesGroupLabel, missing,
		critical, warning, good, frameTitle, dataTimeSelectionLabel,
		fromLabel, toLabel,groupsAll, refreshText, correctionsText;

	DateTimeCalendar fromDTC = null; //from date
	DateTimeCalendar toDTC = null; //to date
	JComboBox groups = new JComboBox(); //groups selected
	/**
	 * Its order matches the combo entries after the leading "all" entry, so combo index i maps to
	 * mygroups.get(i - 1).
	 */
	ArrayList<TsGroup> mygroups; //used for setting groups copied from database
	TempestTsdb mydb = null; //the db passed to frame
	private boolean exitOnClose = true;

	JButton refresh;
	JButton corrections;
	DataCollectionTable mytable;

	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000).
	 */
	private static final long MS_PER_DAY = 86400000L;

	TimeSeriesStatusFrame()
	{
		// Must run first because the button texts and the date-field labels below are read from
		// the fields it sets.
		setAllLabels();
		refresh = new JButton(refreshText);
		corrections = new JButton(correctionsText);
		exitOnClose = true;
		//Set the fromDTC to say yesterday
		Date fromDate = new Date((System.currentTimeMillis()/MS_PER_DAY - 1) * MS_PER_DAY);
		fromDTC = new DateTimeCalendar(fromLabel, fromDate, "dd MMM yyyy", "");
		toDTC = new DateTimeCalendar(toLabel, new Date(), "dd MMM yyyy", "");
		setTitle(frameTitle);
		setSize(750, 700);
		JPanel controlPanel = new JPanel();
		this.setContentPane(controlPanel);
		controlPanel.setLayout( new BoxLayout(controlPanel, BoxLayout.Y_AXIS) );
		JPanel dateTimePanel = new JPanel();
		dateTimePanel.setLayout(new GridBagLayout());
		dateTimePanel.add(fromDTC, new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(4,10,0,0),0,0));
		dateTimePanel.add(toDTC, new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(4,25,0,0),0,0));
		dateTimePanel.add(refresh, new GridBagConstraints(3,1,1,1,0,0,GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(0,0,0,10),0,0));
		dateTimePanel.add(groups, new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL,
			new Insets(0,0,0,10),0,0));
		// The "all" entry goes in at index 0 before any group is added, and fill and the group
		// lookup depend on that offset.
		groups.addItem(groupsAll);
		//Add the Label for Time Series Groups
		JLabel tsgroupsLabel = new JLabel();
		tsgroupsLabel.setText(timeSeriesGroupLabel);
		dateTimePanel.add(tsgroupsLabel, new GridBagConstraints(2,0,1,1,1,0,GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,2),0,0));

		controlPanel.add(dateTimePanel);
		dateTimePanel.setBorder(new TitledBorder( new EtchedBorder(EtchedBorder.LOWERED), dataTimeSelectionLabel));
		mytable = new DataCollectionTable();
		JScrollPane mytablescrollPane = new JScrollPane();
		mytablescrollPane.setViewportView(mytable);
		controlPanel.add(mytablescrollPane);


		// Legend panel: each status gets a 10x10 black square with an 8x8 coloured fill inset by
		// one pixel (green, yellow, red, white), with its label drawn to the right.
		JPanel letterPanel = new JPanel()
			{
				public void paint(Graphics g)
				{
					super.paint(g);
					g.drawString(good, 38, 30);
					g.setColor(Color.BLACK);
					g.fillRect(20, 20, 10, 10);
					g.setColor(Color.GREEN);
					g.fillRect(21, 21, 8, 8);
					g.setColor(Color.BLACK);
					g.drawString(warning, 108, 30);
					g.fillRect(90, 20, 10, 10);
					g.setColor(new Color(255, 240, 50));
					g.fillRect(91, 21, 8, 8);
					g.setColor(Color.BLACK);
					g.drawString(critical, 191, 30);
					g.fillRect(173, 20, 10, 10);
					g.setColor(Color.RED);
					g.fillRect(174, 21, 8, 8);
					g.setColor(Color.BLACK);
					g.drawString(missing, 265, 30);
					g.fillRect(247, 20, 10, 10);
					g.setColor(Color.WHITE);
					g.fillRect(248, 21, 8, 8);

				}
			};
		letterPanel.setPreferredSize(new Dimension(200,70));
		letterPanel.setLayout( new GridBagLayout());
		letterPanel.add(corrections, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.SOUTHEAST,
			GridBagConstraints.NONE,
			new Insets(4,10,8,8),0,0));
		// An empty filler with weights 1,1 takes up the spare space and pushes the corrections
		// button to the bottom-right corner.
		letterPanel.add(new JPanel(), new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
							new Insets(4,10,4,4),0,0));
		controlPanel.add(letterPanel);
		refresh.addActionListener(this);
		corrections.addActionListener(this);
		// Closing is left to the listener below, so every window close goes through doClose.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { doClose(); }
			});
	}

	private void setAllLabels()
	{
		frameTitle = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.frameTitle");
		dataTimeSelectionLabel = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.dataTimeSelectionLabel");
		fromLabel = TimeSeriesStatusFrameTester.getGenericLabels().
			getString("fromLabel");
		toLabel = TimeSeriesStatusFrameTester.getGenericLabels().
			getString("toLabel");
		timeSeriesGroupLabel = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.timeSeriesGroupLabel");
		groupsAll = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.groupsAll");
		good = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.good");
		warning = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.warning");
		critical = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.critical");
		missing = TimeSeriesStatusFrameTester.getLabelDesc().
			getString("TimeSeriesStatusFrame.missing");
		refreshText = TimeSeriesStatusFrameTester.getGenericLabels().
			getString("refreshButton");
		correctionsText = TimeSeriesStatusFrameTester.getGenericLabels().
			getString("correctionsButton");
	}

	public void setExitOnClose(boolean eoc) { exitOnClose = eoc; }

	private void doClose()
	{
		this.dispose();
		// exitOnClose is true unless setExitOnClose(false) was called, in which case only this
		// window is disposed.
		if (exitOnClose)
			System.exit(0);
	}

	public void setDb(TempestTsdb tsdb)
	{
		mytable.setDb(tsdb);
		mydb = tsdb;
		// If getTsGroupList throws, mygroups stays this empty list, so the combo keeps only the
		// "all" entry and fill still runs.
		mygroups = new ArrayList<TsGroup>();
		try
		{
			mygroups  = tsdb.getTsGroupList(null);
			// Sorting before adding keeps the combo order equal to the list order, which the index
			// mapping in fill needs.
			Collections.sort(mygroups,new GroupNameColumnComparator());
			for(TsGroup group: mygroups)
			{
				// Expansion fills the group's expanded list, which fill reads when this group is
				// selected.
				tsdb.expandTsGroup(group);
				groups.addItem(group.getGroupName());
			}
			groups.setSelectedIndex(0);
		}
		catch (DbIoException e)
		{
			Logger.instance().warning("DbIoException when setting database in TimeSeriesStatusFrame " + e.getMessage());
		}

		fill();

	}
	public static void main(String[] arg)
	{
		// Labels are loaded first because the constructor reads them. No database is set, so fill
		// returns early until setDb is called.
		new TimeSeriesStatusFrameTester().getMyLabelDescriptions();
		TimeSeriesStatusFrame tssf = new TimeSeriesStatusFrame();
		tssf.setVisible(true);
	}

	/**
	 * Returns without changing the table if either date field is empty or no database has been
	 * set. DbIoException from listing or filling is logged, and the table then keeps its previous
	 * contents.
	 */
	public void fill()
	{
		// if the date fields are not filled we should return


		if(fromDTC.getDate() == null || toDTC.getDate() == null)
		{
			 return;
		}

		//Now make sure we have our database
		if(mydb == null)
		{
			return;
		}
		DataCollection mydcol = new DataCollection();
		try
		{

			// Get the data descriptors that we are going to get time series for
			ArrayList<DataDescriptor> myDataDes;
			// First create the data descriptors.
			if(groups.getSelectedItem().equals(groupsAll))
			{
				myDataDes = mydb.listDataDescriptors();
			}
			else
			{
				// Subtract one to skip the "all" entry; for example, combo index 3 selects
				// mygroups.get(2).
				TsGroup tmpGroup = mygroups.get(groups.getSelectedIndex() -1);
				ArrayList<TimeSeriesIdentifier> tmpTSIDs = tmpGroup.getExpandedList();
				myDataDes = new ArrayList<DataDescriptor>();
				for(TimeSeriesIdentifier oneTSID : tmpTSIDs)
				{
					// Each entry of the expanded list must be a DataDescriptor instance, or this
					// cast throws ClassCastException.
					myDataDes.add((DataDescriptor)oneTSID);
				}
			}

			for(DataDescriptor dd : myDataDes)
			{
				 CTimeSeries cts = new CTimeSeries(dd.getDataId(), "", "");
				 try
				 {
					 // If filling fails with BadTimeSeriesException, the series is still added
					 // below, possibly with no values.
					 mydb.fillTimeSeries(cts, fromDTC.getDate(), toDTC.getDate());
				 }
				 catch(BadTimeSeriesException btse)
				 {
					System.out.println("Bad Time Series Exception");
				 }

				 try
				 {
					 // A duplicate series is left out of the collection, and processing continues
					 // with the next descriptor.
					 mydcol.addTimeSeries(cts);
				 }
				 catch(DuplicateTimeSeriesException dtse)
				 {
					System.out.println("Duplicate Time Series Exception");
				 }
			}
			mytable.setCollection(mydcol, fromDTC.getDate(), toDTC.getDate());
		}
		catch (DbIoException dbe)
		{
			Logger.instance().warning("DbIoException when filling TimeSeriesStatusFrame " + dbe.getMessage());
		}
 }

	public void actionPerformed(ActionEvent e)
	{
		// Buttons are told apart by their text, so if the two labels were equal every press would
		// act as refresh.
		if(e.getActionCommand().equals(refreshText))
		{
			fill();
		}
		else if (e.getActionCommand().equals(correctionsText))
		{
			if(mytable.getSelected() == null)
				return;
			CTimeSeries mycts = mytable.getSelected();
			DataDescriptor myDD = null;
			try
			{
				// A NoSuchObjectException from either call is ignored. If the descriptor read
				// succeeds but the site lookup fails, myDD stays non-null without a site.
				myDD = mydb.readDataDescriptor(mycts.getSDI());
				myDD.setSite(mydb.getSiteById(myDD.getSiteId()));
			}
			catch (NoSuchObjectException e2) {}
			catch (DbIoException e2)
			{
				Logger.instance().warning("DbIoException thrown when Corrections button pressed " +
					e2.getMessage());
			}
			if(myDD == null)
				return;
			//if there are no values skip
			if(mydb.getNumValues(myDD) <= 0)
				return;
			TsCorrectionsFrame tscf = new TsCorrectionsFrame(mydb, myDD);
			// The corrections frame uses the same date range currently shown in this window.
			tscf.setTsCorrectionsFromDate(fromDTC.getDate());
			tscf.setTsCorrectionsToDate(toDTC.getDate());
		}
	}
}
