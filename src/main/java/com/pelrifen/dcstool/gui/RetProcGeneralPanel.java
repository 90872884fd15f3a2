/*
 * Lays out one labelled row per setting of a retrieval process config and moves values both ways
 * between the controls and a RetProcConfig. The constructor builds the rows and fills them from a
 * fresh config. populateControlsFromObject shows an existing config. populateObjectFromControls
 * checks the screen and writes it back, throwing a BadFieldException that names the first bad
 * field. Run and output choices are combo indexes, mapped to config codes through two parallel
 * arrays.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcConfig;

import decodes.db.Database;
import decodes.gui.EnumComboBox;

import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
This panel edits the general settings of a Retrieval Process Configuration:
data sources, when to run, DECODES output and where the output goes.
Delimiters are shown as ASCII escapes and kept in binary in the object, as
RetProcConfig.read() keeps them.
*/
public class RetProcGeneralPanel extends JPanel
{
	/**
	 * Shared by all instances; each constructor sets it again from RetProcMC before any label is
	 * looked up.
	 */
	private static ResourceBundle labels = null;
	/**
	 * Index i of this array is the code for item i of whenToRunCombo, so both must keep the same
	 * order; outputCodes matches whereToPutCombo in the same way.
	 */
	private static final char[] runCodes = { RetProcConfig.RunInteractive,
		RetProcConfig.RunContinuously, RetProcConfig.RunPeriodicHour,
		RetProcConfig.RunPeriodicMinute };
	private static final char[] outputCodes = { RetProcConfig.OutputFilePerRun,
		RetProcConfig.OutputFilePerMsg, RetProcConfig.OutputPipe,
		RetProcConfig.OutputConsumer, RetProcConfig.OutputPeriodic };

	private JTextField primaryField = new JTextField();
	private JTextField backup1Field = new JTextField();
	private JTextField backup2Field = new JTextField();
	private JTextField connectUserField = new JTextField();
	private JComboBox whenToRunCombo;
	private JTextField intervalField = new JTextField();
	private JTextField startTimeField = new JTextField();
	private JCheckBox runDecodesCheck = new JCheckBox();
	private EnumComboBox outputFormatCombo = new EnumComboBox("OutputFormat", "human-readable");
	private JTextField timeZoneField = new JTextField();
	private JCheckBox delimCheck = new JCheckBox();
	private JTextField delimBeforeField = new JTextField();
	private JTextField delimAfterField = new JTextField();
	private JComboBox whereToPutCombo;
	private JTextField periodHoursField = new JTextField();
	private JTextField periodMinutesField = new JTextField();
	private JTextField outputDirField = new JTextField();
	private JTextField filenameTemplateField = new JTextField();
	private JTextField consumerNameField = new JTextField();
	private JTextField consumerArgField = new JTextField();
	private JTextField pipeCommandField = new JTextField();
	/**
	 * Next free grid row. addRow advances it, and the constructor's filler panel takes the row
	 * after the last field.
	 */
	private int row = 0;

	public RetProcGeneralPanel()
	{
		labels = RetProcMC.getLabels();
		whenToRunCombo = new JComboBox(new String[] { label("whenInteractive"),
			label("whenContinuous"), label("whenHours"), label("whenMinutes") });
		whereToPutCombo = new JComboBox(new String[] { label("whereFilePerRun"),
			label("whereFilePerMsg"), label("wherePipe"), label("whereConsumer"),
			label("wherePeriodic") });
		outputFormatCombo.setEditable(false);
		runDecodesCheck.setText(label("runDecodes"));
		delimCheck.setText(label("includeDelimiters"));

		setLayout(new GridBagLayout());
		addRow("primaryDataSource", primaryField);
		addRow("backup1DataSource", backup1Field);
		addRow("backup2DataSource", backup2Field);
		addRow("connectUser", connectUserField);
		addRow("whenToRun", whenToRunCombo);
		addRow("runInterval", intervalField);
		addRow("startTime", startTimeField);
		addRow(null, runDecodesCheck);
		addRow("outputFormat", outputFormatCombo);
		addRow("outputTimeZone", timeZoneField);
		addRow(null, delimCheck);
		addRow("delimBefore", delimBeforeField);
		addRow("delimAfter", delimAfterField);
		addRow("whereToPut", whereToPutCombo);
		addRow("periodHours", periodHoursField);
		addRow("periodMinutes", periodMinutesField);
		addRow("outputDirectory", outputDirField);
		addRow("filenameTemplate", filenameTemplateField);
		addRow("consumerName", consumerNameField);
		addRow("consumerArg", consumerArgField);
		addRow("pipeCommand", pipeCommandField);
		// The filler takes all spare vertical space (weight 1.0), which keeps the rows packed at
		// the top.
		add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Runs last, after every control exists, so a new panel shows the values of a new
		// RetProcConfig.
		clearToDefaults();
	}

	private String label(String key)
	{
		// Every key is looked up with the 'RetProcGeneralPanel.' prefix; a key missing from the
		// bundle makes getString throw here.
		return labels.getString("RetProcGeneralPanel." + key);
	}

	private void addRow(String key, JComponent field)
	{
		if (key != null)
			add(new JLabel(label(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 8, 3, 2), 0, 0));
		add(field, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 2, 3, 8), 0, 0));
	}

	public void clearToDefaults()
	{
		populateControlsFromObject(new RetProcConfig());
	}

	public void populateControlsFromObject(RetProcConfig rpc)
	{
		primaryField.setText(str(rpc.primaryDataSource));
		backup1Field.setText(str(rpc.backup1DataSource));
		backup2Field.setText(str(rpc.backup2DataSource));
		connectUserField.setText(str(rpc.connectUser));
		// A code not in runCodes gives -1 from indexOf, which Math.max turns into index 0, the
		// first choice.
		whenToRunCombo.setSelectedIndex(Math.max(0, new String(runCodes).indexOf(rpc.whenToRunCode)));
		intervalField.setText("" + rpc.whenRunInterval);
		int s = rpc.startSecondOfDay;
		// Seconds of the day are split into hours, minutes and seconds: 3725 gives '01:02:05'.
		startTimeField.setText(String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
		runDecodesCheck.setSelected(rpc.runDecodes);
		String fmt = rpc.decodesOutputFormat == null ? "human-readable" : rpc.decodesOutputFormat;
		outputFormatCombo.setSelectedItem(fmt);
		// A stored format the combo does not list is added and selected, so it is shown and read
		// back unchanged.
		if (!fmt.equals(outputFormatCombo.getSelection()))
		{
			outputFormatCombo.addItem(fmt);
			outputFormatCombo.setSelectedItem(fmt);
		}
		timeZoneField.setText(str(rpc.decodesOutputTimeZone));
		delimCheck.setSelected(rpc.includeDelimiters);
		delimBeforeField.setText(rpc.delimBefore == null ? "" : AsciiUtil.bin2ascii(rpc.delimBefore.getBytes()));
		delimAfterField.setText(rpc.delimAfter == null ? "" : AsciiUtil.bin2ascii(rpc.delimAfter.getBytes()));
		whereToPutCombo.setSelectedIndex(Math.max(0, new String(outputCodes).indexOf(rpc.whereToPutCode)));
		periodHoursField.setText("" + rpc.outputPeriodicHours);
		periodMinutesField.setText("" + rpc.outputPeriodicMinutes);
		outputDirField.setText(str(rpc.outputDirectory));
		filenameTemplateField.setText(str(rpc.outputFilenameTemplate));
		consumerNameField.setText(str(rpc.outputConsumerName));
		consumerArgField.setText(str(rpc.consumerArg));
		pipeCommandField.setText(str(rpc.pipeCommand));
	}

	/**
	 * Takes the values on the screen and puts them on the retrieval process
	 * config object.
	 * @return rpc, filled
	 */
	public RetProcConfig populateObjectFromControls(RetProcConfig rpc)
		throws BadFieldException
	{
		// Fields are written in this order, so a BadFieldException leaves the earlier ones already
		// changed on rpc.
		rpc.primaryDataSource = dataSource(primaryField);
		rpc.backup1DataSource = dataSource(backup1Field);
		rpc.backup2DataSource = dataSource(backup2Field);
		rpc.connectUser = text(connectUserField);
		// The selected index maps back to a code through runCodes, the reverse of
		// populateControlsFromObject.
		rpc.whenToRunCode = runCodes[whenToRunCombo.getSelectedIndex()];
		rpc.whenRunInterval = number(intervalField, 1);
		// Reads 'h:m:s', with missing parts taken as zero: for '6:30', s runs 6, 390, 23400
		// seconds.
		String[] hms = startTimeField.getText().trim().split(":");
		try
		{
			int s = 0;
			for (int i = 0; i < 3; i++)
				s = s * 60 + (i < hms.length ? Integer.parseInt(hms[i].trim()) : 0);
			// More than three parts, or a total outside one day (0 to 86399), is rejected; only
			// the total is checked, so '0:90' reads as 5400.
			if (hms.length > 3 || s < 0 || s >= 86400)
				throw new NumberFormatException();
			rpc.startSecondOfDay = s;
		}
		catch(NumberFormatException ex)
		{
			throw new BadFieldException(startTimeField, LoadResourceBundle.sprintf(
				label("badStartTime"), startTimeField.getText()));
		}
		rpc.runDecodes = runDecodesCheck.isSelected();
		rpc.decodesOutputFormat = outputFormatCombo.getSelection();
		rpc.decodesOutputTimeZone = text(timeZoneField);
		rpc.includeDelimiters = delimCheck.isSelected();
		rpc.delimBefore = new String(AsciiUtil.ascii2bin(delimBeforeField.getText()));
		rpc.delimAfter = new String(AsciiUtil.ascii2bin(delimAfterField.getText()));
		rpc.whereToPutCode = outputCodes[whereToPutCombo.getSelectedIndex()];
		rpc.outputPeriodicHours = number(periodHoursField, 0);
		rpc.outputPeriodicMinutes = number(periodMinutesField, 0);
		rpc.outputDirectory = text(outputDirField);
		rpc.outputFilenameTemplate = text(filenameTemplateField);
		rpc.outputConsumerName = text(consumerNameField);
		rpc.consumerArg = text(consumerArgField);
		rpc.pipeCommand = text(pipeCommandField);

		// Output written to files needs the directory: offer to create it.
		if (rpc.outputDirectory != null
		 && (rpc.whereToPutCode == RetProcConfig.OutputFilePerRun
		  || rpc.whereToPutCode == RetProcConfig.OutputFilePerMsg
		  || rpc.whereToPutCode == RetProcConfig.OutputPeriodic))
		{
			// This check runs only for file and periodic output with a directory given, and it
			// tests the path after environment variables are expanded, while rpc keeps the text as
			// typed.
			File dir = new File(EnvExpander.expand(rpc.outputDirectory));
			// Answering No leaves the directory missing and still returns rpc; only Yes followed
			// by a failing mkdirs throws.
			if (!dir.isDirectory()
			 && JOptionPane.showConfirmDialog(this,
					LoadResourceBundle.sprintf(label("outputDirErr"), rpc.outputDirectory),
					label("createDirectory"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
			 && !dir.mkdirs())
				throw new BadFieldException(outputDirField, LoadResourceBundle.sprintf(
					label("cannotCreateOutputDir"), rpc.outputDirectory));
		}
		return rpc;
	}

	/** @return the data source name, which must be in the DECODES database when one is loaded. */
	private String dataSource(JTextField f)
		throws BadFieldException
	{
		String name = text(f);
		// An empty field gives null and passes; a name is checked only when a DECODES database is
		// loaded.
		if (name != null && Database.getDb() != null
		 && Database.getDb().dataSourceList.get(name) == null)
			throw new BadFieldException(f, LoadResourceBundle.sprintf(
				label("unknownDataSource"), name));
		return name;
	}

	private int number(JTextField f, int min)
		throws BadFieldException
	{
		try
		{
			// A non-number and a value below min raise the same error; the interval needs at least
			// 1, and the period fields at least 0.
			int n = Integer.parseInt(f.getText().trim());
			if (n >= min)
				return n;
		}
		catch(NumberFormatException ex) {}
		throw new BadFieldException(f, LoadResourceBundle.sprintf(label("badNumber"), f.getText()));
	}

	private static String text(JTextField f)
	{
		String s = f.getText().trim();
		// Blank or all-space text becomes null, which str() turns back into an empty field when
		// the config is shown again.
		return s.length() == 0 ? null : s;
	}

	private static String str(String s)
	{
		return s == null ? "" : s;
	}
}
