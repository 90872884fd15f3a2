/*
 * Drives the time-series editor's Swing screens against the test database through their own
 * handlers, as a user would. openFrame seeds fixed sites 9101–9104, data types 9101–9103, a
 * severity, and feet and metres with a converter. It then starts the editor once to record its
 * refusal message, and once more through an overriding runApp that keeps the frame in a static
 * field every test uses. onEdt runs handlers on the event thread. A background thread from answer
 * waits for each modal dialog, stores its text in seen and applies one scripted step, so it must
 * be started before the call that opens the dialog. Private widgets are reached by reflection
 * through get and set, and results are checked in SQL through query and props.
 */
package com.pelrifen.analysis.tslist;

import static com.pelrifen.TestDb.query;
import static org.junit.Assert.*;

import com.pelrifen.TestDb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.gui.JEnumComboBox;

import decodes.db.Database;
import decodes.gui.PropertiesEditPanel;
import decodes.tsdb.groupedit.TsDbGrpEditorTab;
import decodes.tsdb.groupedit.TsDbGrpListPanel;

import ilex.gui.DateTimeCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's screens on the frame that runApp opens (built here as runApp builds it, behind the
 * licence check), over the real TempestTsdb on the project's PostgreSQL. Modal questions are
 * answered by a short-lived thread that clicks the dialog's buttons.
 */
public class TsDbEditorTest
{
	/**
	 * Shared by all tests; exit-on-close is turned off, so an exit through the menu disposes the
	 * frame without ending the JVM.
	 */
	static TsDbEditorFrame frame;
	static ResourceBundle labels;
	/**
	 * The editor started the normal way, which shows the licence message and then has no frame.
	 */
	static TsDbEditor refused;
	static String licenceMsg;
	static String[] args;
	/**
	 * Dialog texts gathered by the answer thread; synchronized because that thread adds to it
	 * while test code reads and clears it.
	 */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void openFrame()
		throws Exception
	{
		// Deletes run before the inserts, and the inserts use ON CONFLICT DO NOTHING, so a rerun
		// on the same database starts from the same rows; the ft-to-m factor 0.3048 is what the
		// unit-change test relies on.
		TestDb.exec("DELETE FROM tsdb_data_desc WHERE site_id BETWEEN 9101 AND 9104",
			"DELETE FROM SiteName WHERE siteid BETWEEN 9101 AND 9104",
			"DELETE FROM tsdb_autocreate_exclude WHERE site_id IN (-1, 9101)",
			"DELETE FROM tsdb_group WHERE group_name = 'EdGroup'",
			"DELETE FROM tsdb_property WHERE prop_name IN ('Summer', 'Winter')",
			"INSERT INTO Site(id, description) VALUES (9101, 'A'), (9102, 'B'), (9103, 'C'), (9104, 'D')"
				+ " ON CONFLICT DO NOTHING",
			"INSERT INTO SiteName(siteid, nameType, siteName) VALUES (9101, 'local', 'EDA'),"
				+ " (9102, 'local', 'EDB'), (9103, 'local', 'EDC'), (9104, 'local', 'EDD')",
			"DELETE FROM DataType WHERE code LIKE 'ED%' OR id BETWEEN 9101 AND 9103",
			"INSERT INTO DataType(id, standard, code) VALUES (9101, 'SHEF-PE', 'EDHG'),"
				+ " (9102, 'SHEF-PE', 'EDPC'), (9103, 'SHEF-PE', 'EDTA')",
			"INSERT INTO tsdb_severity(severity_name) VALUES ('EdWarn') ON CONFLICT DO NOTHING",
			"INSERT INTO EngineeringUnit(unitAbbr, name, family, measures) VALUES ('ft', 'Feet',"
				+ " 'English', 'Length'), ('m', 'Meters', 'Metric', 'Length') ON CONFLICT DO NOTHING",
			"DELETE FROM UnitConverter WHERE fromUnitsAbbr = 'ft' AND toUnitsAbbr = 'm'",
			"INSERT INTO UnitConverter(fromUnitsAbbr, toUnitsAbbr, algorithm, a, b)"
				+ " VALUES ('ft', 'm', 'linear', 0.3048, 0)");
		File dir = Files.createTempDirectory("tsedit").toFile();
		String[] conf = TestDb.configArgs(dir);
		// The first four config arguments plus a log path; args[3] and args[5] are reused later
		// for the start that is meant to fail.
		args = new String[] { conf[0], conf[1], conf[2], conf[3], "-l", new File(dir, "TsDbEditor.log").getPath() };
		// Opened in append mode, so the line is added to whatever the properties file in the
		// config folder already holds.
		try (FileWriter w = new FileWriter(new File(dir, "decodes.properties"), true))
		{
			w.write("enableSeasonalLimits=true\n");
		}
		// The editor opens the DECODES database on its own connection (none left by other tests).
		Database.setDb(null);
		// The editor as started: no licence here, so it says so and closes its frame.
		Thread t = answer(click("OK"));
		// The answer thread is already polling when execute shows the refusal dialog; join returns
		// once that dialog was answered or after at most 10 s of waiting.
		refused = new TsDbEditor();
		refused.execute(args);
		t.join();
		// An empty string instead of an exception when no dialog showed, so the licence test fails
		// on its assert rather than in setup.
		licenceMsg = seen.isEmpty() ? "" : seen.get(0);
		// The frame runApp opens, built the same way, to try the screens behind the check.
		new TsDbEditor()
		{
			// Builds the same frame the editor would, but keeps it and the labels in static fields
			// for the tests' screen and message checks.
			@Override
			public void runApp()
			{
				labels = getMyLabelDescriptions();
				frame = new TsDbEditorFrame(getTsdb(), labels);
				frame.setExitOnClose(false);
				frame.setVisible(true);
			}
		}.execute(args);
		// Setup fails at once if the editor never reached runApp.
		assertNotNull(frame);
	}

	// ---- helpers: run on the event thread, answer the modal dialogs it opens, read the database

	/** Runs r on the event thread; a dialog nobody answers within 20 s fails the test. */
	static void onEdt(Runnable r)
		throws Exception
	{
		// A FutureTask posted with invokeLater can be waited on with a timeout, so a handler
		// blocked in an unanswered modal dialog fails the test instead of hanging it.
		FutureTask<Void> f = new FutureTask<Void>(r, null);
		SwingUtilities.invokeLater(f);
		try
		{
			f.get(20, TimeUnit.SECONDS);
		}
		catch(TimeoutException ex)
		{
			// On timeout, the text of every showing dialog is collected and each is disposed,
			// which ends its modal loop so the task can finish before the test fails with that
			// text.
			String open = "";
			for(Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					open += text((JDialog)w);
					SwingUtilities.invokeLater(() -> w.dispose());
				}
			// Waits again so the handler finishes its remaining work before fail reports the
			// dialog.
			f.get(20, TimeUnit.SECONDS);
			fail("Unanswered dialog: " + open);
		}
	}

	/** Answers the next modal dialogs in turn, keeping the text of each in seen. */
	@SafeVarargs
	static Thread answer(Consumer<JDialog>... steps)
	{
		// For each step, waits up to 10 s (200 × 50 ms) for a dialog not handled yet, records its
		// text and runs the step on the event thread. It then waits up to another 10 s until that
		// dialog closes or another one opens. If no dialog comes in time the thread ends, and
		// later steps are not run.
		Thread t = new Thread(() -> {
			List<Window> done = new ArrayList<Window>();
			for(Consumer<JDialog> step : steps)
			{
				JDialog d = null;
				for(int i = 0; (d = newDialog(done)) == null && i < 200; i++)
					pause(50);
				if (d == null)
					return;
				// Remembering handled dialogs keeps one that is still closing from being answered
				// again by the next step.
				done.add(d);
				seen.add(text(d));
				final JDialog dlg = d;
				SwingUtilities.invokeLater(() -> step.accept(dlg));
				// until it closes, or opens another
				for(int i = 0; dlg.isShowing() && newDialog(done) == null && i < 200; i++)
					pause(50);
			}
		});
		// Daemon, so a thread still waiting for a dialog that never comes cannot keep the JVM
		// alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * The first showing JDialog not already in done, or null when there is none.
	 */
	static JDialog newDialog(List<Window> done)
	{
		for(Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !done.contains(w))
				return (JDialog)w;
		return null;
	}

	/**
	 * label is a regular expression matched against the whole button text, so "OK|Select" accepts
	 * either; without such a button find returns null and the step throws on the event thread.
	 */
	static Consumer<JDialog> click(String label)
	{
		return d -> find(d, AbstractButton.class, b -> b.getText() != null && b.getText().matches(label))
			.doClick();
	}

	/**
	 * Fills the first text field found depth-first, then confirms with OK.
	 */
	static Consumer<JDialog> type(String text)
	{
		return d -> {
			find(d, JTextField.class, f -> true).setText(text);
			click("OK").accept(d);
		};
	}

	/** Selects the rows of the dialog's table that show these texts, then clicks OK. */
	static Consumer<JDialog> pick(String... texts)
	{
		// A row is selected when any of its columns shows one of the texts, and each match adds to
		// the selection, so several rows can be picked at once.
		return d -> {
			JTable t = find(d, JTable.class, x -> true);
			t.clearSelection();
			for(int r = 0; r < t.getRowCount(); r++)
				for(int c = 0; c < t.getColumnCount(); c++)
					if (java.util.Arrays.asList(texts).contains(String.valueOf(t.getValueAt(r, c))))
						t.addRowSelectionInterval(r, r);
			click("OK|Select").accept(d);
		};
	}

	/**
	 * Depth-first over c's descendants in component order, returning the first match; c itself is
	 * never tested, and null means nothing matched.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> cls, java.util.function.Predicate<T> p)
	{
		for(Component k : c.getComponents())
		{
			if (cls.isInstance(k) && p.test((T)k))
				return (T)k;
			if (k instanceof Container)
			{
				T r = find((Container)k, cls, p);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/**
	 * Text of labels and multi-line text components, depth-first, each followed by a space;
	 * single-line fields are skipped so typed input stays out of the recorded text, which is why
	 * expected messages end in " ".
	 */
	static String text(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for(Component k : c.getComponents())
		{
			if (k instanceof JLabel && ((JLabel)k).getText() != null)
				sb.append(((JLabel)k).getText()).append(' ');
			else if (k instanceof JTextComponent && !(k instanceof JTextField))
				sb.append(((JTextComponent)k).getText()).append(' ');
			if (k instanceof Container)
				sb.append(text((Container)k));
		}
		return sb.toString();
	}

	/**
	 * An interrupt only cuts this pause short; the polling loops keep counting their tries.
	 */
	static void pause(long ms)
	{
		try { Thread.sleep(ms); } catch(InterruptedException ex) { }
	}

	/** @return the first column of the first row of the query, or null. */
	/** @return the value of a private field of the screen, e.g. one of its text fields. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name)
		throws Exception
	{
		// getDeclaredField looks only at fields of the object's own class, so a field declared in
		// a superclass is not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(o);
	}

	/** Opens a new definition tab and fills site, name, codes and units as the user would. */
	static TsDefinitionPanel newSeries(String site, String param)
		throws Exception
	{
		// The tab selected right after newPressed is taken to be the new definition panel.
		onEdt(() -> frame.getTsListPanel().newPressed());
		TsDefinitionPanel def = (TsDefinitionPanel)frame.getTsListTabbedPane().getSelectedComponent();
		TsIdentificationPanel id = get(def, "tsIdentificationPanel");
		// Three dialogs in order: pick the site row, type the parameter name, pick feet. Each of
		// the three buttons below opens one of them, and join waits until all three were handled.
		Thread t = answer(pick(site), type(param), pick("ft"));
		onEdt(() -> id.siteSelectButton_actionPerformed(null));
		onEdt(() -> id.paramNameRenameButton_actionPerformed(null));
		onEdt(() -> id.engUnitsSelectButton_actionPerformed(null));
		t.join();
		// These settings fire Swing listeners, so they run on the event thread; reflection's
		// checked exceptions are rethrown unchecked to fit a Runnable.
		onEdt(() -> {
			try
			{
				((JEnumComboBox)get(id, "statCodeComboBox")).setSelection("Observed");
				((JEnumComboBox)get(id, "intervalComboBox")).setSelection("hour");
				((JEnumComboBox)get(id, "durationComboBox")).setSelection("instant");
				((JEnumComboBox)get(id, "dataTypeComboBox")).setSelection(param);
				((JTextField)get(id, "platDesgTextField")).setText("P1");
			}
			catch(Exception ex) { throw new RuntimeException(ex); }
		});
		return def;
	}

	static void set(Object o, String field, String text)
		throws Exception
	{
		((JTextComponent)get(o, field)).setText(text);
	}

	/**
	 * Types the season name into the dialog's editable combo, then confirms.
	 */
	static Consumer<JDialog> season(String name)
	{
		return d -> {
			find(d, javax.swing.JComboBox.class, x -> x.isEditable()).setSelectedItem(name);
			click("OK").accept(d);
		};
	}

	/**
	 * month is 1-based and becomes Calendar's 0-based month; the year is fixed in the code, and
	 * milliseconds keep the current value from getInstance.
	 */
	static java.util.Date date(int month, int day, int h, int m, int sec)
	{
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(2020, month - 1, day, h, m, sec);
		return cal.getTime();
	}

	/** Selects the row of a list table that shows text in some column. */
	static void select(Object panel, String tableField, String text)
		throws Exception
	{
		// Each match replaces the selection, so with several matching rows only the last stays
		// selected.
		JTable t = get(panel, tableField);
		onEdt(() -> {
			t.clearSelection();
			for(int r = 0; r < t.getRowCount(); r++)
				for(int c = 0; c < t.getColumnCount(); c++)
					if (text.equals(String.valueOf(t.getValueAt(r, c))))
						t.setRowSelectionInterval(r, r);
		});
	}

	/** Stores a series through the database, as another program would. */
	static DataDescriptor stored(int site, String param, int dataType)
		throws Exception
	{
		// Written straight through the frame's TempestTsdb and not through the screens, so the
		// list must be refreshed before it shows the series.
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(site);
		dd.setTsName(param);
		dd.setStatisticsCode("Observed");
		dd.setIntervalCode("hour");
		dd.setDurationCode("instant");
		dd.setDataTypeId(dataType);
		dd.setUnitsAbbr("ft");
		dd.setDescription("Stored");
		TsDbEditorFrame.getTsDb().writeDataDescriptor(dd);
		return dd;
	}

	/** Puts a value into the series' value table. */
	static void value(int dataId, String time, double v)
		throws Exception
	{
		// Looks up the descriptor's table_number and pads it to four digits to name its value
		// table, e.g. table 3 gives tsdb_data_0003; time and v are inserted as given.
		TestDb.exec(String.format("INSERT INTO tsdb_data_%04d(data_id, samp_time, value) VALUES (%d, '%s', %s)",
			Integer.parseInt(query("SELECT table_number FROM tsdb_data_desc WHERE data_id = " + dataId)),
			dataId, time, v));
	}

	/**
	 * Clears seen and starts the answer thread before r runs, so the dialogs r opens are handled.
	 * Returns their texts joined by |, and "" means no dialog appeared. The 15 s join bounds the
	 * wait for a step whose dialog never came.
	 */
	@SafeVarargs
	static String dialogs(Runnable r, Consumer<JDialog>... answers)
		throws Exception
	{
		seen.clear();
		Thread t = answers.length > 0 ? answer(answers) : null;
		onEdt(r);
		if (t != null)
			t.join(15000);
		return String.join("|", seen);
	}

	@Test
	public void startWithoutLicenceSaysSoAndCloses()
		throws Exception
	{
		// The refusal dialog must contain the first part of the licence message, and the refused
		// editor must have no frame.
		assertTrue(licenceMsg, licenceMsg.contains(TsDbEditor.getGenericLabels().getString("softwareLicMsgPart1")));
		assertNull(refused.getFrame());
		assertEquals("Time Series Database Editor: " + TestDb.URL, frame.getTitle());
		// a start that fails before runApp says why in the editor's words
		seen.clear();
		Thread t = answer(click("OK"));
		// A config path that does not exist makes the start fail before runApp; the -P value and
		// the log path are reused from args.
		TsDbEditor.main(new String[] { "-c", "/nonexistent/tsdb.conf", "-P", args[3], "-l", args[5] });
		t.join();
		// Only the start of the message is compared, since the rest depends on the failure.
		assertTrue(seen.get(0), seen.get(0).startsWith(labels.getString("TsDbEditor.errorMsg")));
	}

	@Test
	public void exitRefusedWhileAnEditorHasChanges()
		throws Exception
	{
		TsDefinitionPanel def = newSeries("EDD", "EDTA");
		TsLimitsAlarmsPanel lim = get(def, "tsLimitsAlarmsPanel");
		// A non-numeric limit leaves the new definition with an unsaved change, which is why exit
		// is refused.
		onEdt(() -> set0(lim, "redHighTextField", "abc"));
		// only the frame's own message: reading the limits to compare them warns of nothing
		assertEquals(labels.getString("TsDbEditorFrame.errorMsg1") + " ",
			dialogs(() -> frame.jMenuFileExit_actionPerformed(null), click("OK")));
		assertTrue(frame.isDisplayable());
		// Answering No on close discards the change; after that, exit needs no dialog and disposes
		// the frame.
		dialogs(() -> def.closeEntity(), click("No"));
		dialogs(() -> frame.jMenuFileExit_actionPerformed(null));
		assertFalse(frame.isDisplayable());
		// Shown again because every later test uses this same frame.
		onEdt(() -> frame.setVisible(true));
	}

	@Test
	public void timeSeriesListOpensAndDeletes()
		throws Exception
	{
		// Site 9103 is EDC and the parameter EDHG, which gives the tab name asserted below.
		DataDescriptor dd = stored(9103, "EDHG", 9101);
		TsListPanel list = frame.getTsListPanel();
		Object sel = get(list, "tsListSelectPanel");
		// Refresh makes the list read the series stored outside the screens.
		onEdt(() -> find(list, AbstractButton.class, b -> "Refresh".equals(b.getText())).doClick());
		// a click on a column header sorts by that column
		JTable table = get(sel, "table");
		// A synthetic click 5 px inside the header of column 2 sorts by it; the loop then checks
		// that column is in ascending case-insensitive order.
		onEdt(() -> table.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(table.getTableHeader(),
			java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, table.getTableHeader().getHeaderRect(2).x + 5, 5, 1, false)));
		for(int r = 1; r < table.getRowCount(); r++)
			assertTrue(String.valueOf(table.getValueAt(r - 1, 2)).compareToIgnoreCase(String.valueOf(table.getValueAt(r, 2))) <= 0);
		// With no row selected, Delete only shows the selection error.
		onEdt(() -> ((JTable)get0(sel, "table")).clearSelection());
		assertEquals(labels.getString("TsListPanel.deleteErrorMsg") + " ",
			dialogs(() -> list.deletePressed(), click("OK")));
		select(sel, "table", "" + dd.getDataId());
		onEdt(() -> list.openPressed());
		TsDefinitionPanel def = (TsDefinitionPanel)frame.getTsListTabbedPane().getSelectedComponent();
		assertEquals("EDC-EDHG", def.getTabName());
		// While the series is open in a tab, deleting it is refused with the second delete error.
		assertTrue(dialogs(() -> list.deletePressed(), click("OK")).startsWith(labels.getString("TsListPanel.deleteErrorMsg2")));
		dialogs(() -> def.closeEntity());
		// Two values and an alarm assertion make Delete ask twice, first about the 2 values, then
		// about alarms, each answered Yes.
		value(dd.getDataId(), "2020-01-01 00:00", 1);
		value(dd.getDataId(), "2020-01-01 01:00", 2);
		TestDb.exec("INSERT INTO tsdb_alarm_assertion(data_id, source_id, severity_id) VALUES (" + dd.getDataId() + ", 1, 1)");
		String asked = dialogs(() -> list.deletePressed(), click("Yes"), click("Yes"));
		assertTrue(asked, asked.startsWith(labels.getString("TsListPanel.deleteTsValMsg1") + 2));
		assertTrue(asked, asked.contains(labels.getString("TsListPanel.alarmDeleteMsg")));
		assertNull(query("SELECT ts_name FROM tsdb_data_desc WHERE data_id = " + dd.getDataId()));
		// The descriptor row is gone, and the list keeps no selected descriptor.
		assertNull(((TsListSelectPanel)sel).getSelectedDataDescriptor());
	}

	@Test
	public void definitionEditorSavesConvertsAndCloses()
		throws Exception
	{
		// The row query below reads the one descriptor at site 9101 that this test creates.
		TsDefinitionPanel def = newSeries("EDA", "EDHG");
		TsIdentificationPanel id = get(def, "tsIdentificationPanel");
		onEdt(() -> set0(id, "descriptionTextArea", "Stage at A"));
		// An empty result means the save showed no dialog.
		assertEquals("", dialogs(() -> def.saveEntity()));
		assertEquals("Saved Done!", ((JLabel)get(frame, "statusBar")).getText());
		assertTrue(((JLabel)get(frame, "statusBar")).isShowing());
		// Every field filled in through the screens, in column order joined by '|'; 9101 is the id
		// of EDHG.
		assertEquals("EDHG|Observed|hour|instant|9101|ft|P1|Stage at A", query("SELECT ts_name||'|'||statistics_code||'|'"
			+ "||interval_code||'|'||duration_code||'|'||data_type_id||'|'||units_abbr||'|'||platform_designator"
			+ "||'|'||description FROM tsdb_data_desc WHERE site_id = 9101"));
		int dataId = Integer.parseInt(((JTextField)get(id, "timeSeriesIdTextField")).getText());
		assertFalse(def.hasChanged());

		// One value of 10 ft before switching to m, so the save asks to convert 1 value and stores
		// 10 × 0.3048 = 3.048.
		value(dataId, "2020-01-01 00:00", 10);
		dialogs(() -> id.engUnitsSelectButton_actionPerformed(null), pick("m"));
		String asked = dialogs(() -> def.saveEntity(), click("Yes"));
		assertTrue(asked, asked.startsWith(labels.getString("TsDefinitionPanel.convertEngMsgPart1") + 1));
		assertEquals(3.048, Double.parseDouble(query(String.format("SELECT value FROM tsdb_data_%04d WHERE data_id = %d",
			Integer.parseInt(query("SELECT table_number FROM tsdb_data_desc WHERE data_id = " + dataId)), dataId))), 1e-9);

		// with values, Corrections opens the corrections editor of the series
		onEdt(() -> def.correctionsEntity());
		// All frames are scanned, and the showing TsCorrectionsFrame is kept; its title must end
		// with the tab name.
		java.awt.Frame corr = null;
		for(java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof TsCorrectionsFrame && f.isShowing())
				corr = f;
		assertTrue(corr.getTitle().endsWith("EDA-EDHG"));
		// Disposed so no other test finds it still showing.
		corr.dispose();

		// The unsaved description is dropped by answering No on close, so the stored one stays.
		onEdt(() -> set0(id, "descriptionTextArea", "not kept"));
		dialogs(() -> def.closeEntity(), click("No"));
		assertEquals(-1, frame.getTsListTabbedPane().indexOfComponent(def));
		assertEquals("Stage at A", query("SELECT description FROM tsdb_data_desc WHERE data_id = " + dataId));
	}

	@Test
	public void limitsSavedAsComputations()
		throws Exception
	{
		TsDefinitionPanel def = newSeries("EDB", "EDHG");
		TsLimitsAlarmsPanel lim = get(def, "tsLimitsAlarmsPanel");
		// Value limits of red-high 12.5 with severity EdWarn and yellow-low 1.5, plus a
		// rate-of-change limit of 3 per hour.
		onEdt(() -> { try {
			((JCheckBox)get(lim, "enableValueLimitCheckBox")).setSelected(true);
			set(lim, "redHighTextField", "12.5");
			set(lim, "yellowLowTextField", "1.5");
			((JComboBox<?>)get(lim, "redHighComboBox")).setSelectedItem("EdWarn");
			((JCheckBox)get(lim, "enableROCCheckBox")).setSelected(true);
			set(lim, "upperTextField", "3");
			((JEnumComboBox)get(lim, "rocPerComboBox")).setSelection("hour");
			} catch(Exception ex) { throw new RuntimeException(ex); } });
		assertEquals("", dialogs(() -> def.saveEntity()));
		int dataId = ((DataDescriptor)get(def, "dataDescriptor")).getDataId();
		// Only the three values set are expected as properties of the ValueLimits computation, and
		// the rate limit 3 is stored as 3.0.
		assertEquals("redHighSeverityId=" + query("SELECT severity_id FROM tsdb_severity WHERE severity_name = 'EdWarn'")
			+ ";redHighValue=12.5;yellowLowValue=1.5", props("ValueLimits dataId=" + dataId));
		assertEquals("highRateOfChange=3.0", props("RocLimits dataId=" + dataId));
		dialogs(() -> def.closeEntity());
		// The saved descriptor is opened in a new tab, so the limit is checked as loaded, not as
		// typed.
		onEdt(() -> frame.getTsListPanel().doOpen(get0(def, "dataDescriptor")));
		TsDefinitionPanel again = (TsDefinitionPanel)frame.getTsListTabbedPane().getSelectedComponent();
		assertEquals("12.5", ((JTextField)get(get(again, "tsLimitsAlarmsPanel"), "redHighTextField")).getText());
		dialogs(() -> again.closeEntity());

		// seasons
		TsDefinitionPanel sdef = newSeries("EDB", "EDPC");
		TsLimitsAlarmsPanel slim = get(sdef, "tsLimitsAlarmsPanel");
		// Ticking seasonal asks for a season name (Summer), and a second dialog that follows is
		// answered with OK.
		dialogs(() -> ((JCheckBox)get0(slim, "enableSeasonalCheckBox")).doClick(), season("Summer"), click("OK"));
		// Season from 1 April 00:00:00 to 30 September 23:59:59, which is saved as month-day text
		// with no year.
		onEdt(() -> { try {
			((DateTimeCalendar)get(slim, "calSeasonStart")).setDate(date(4, 1, 0, 0, 0));
			((DateTimeCalendar)get(slim, "calSeasonEnd")).setDate(date(9, 30, 23, 59, 59));
			((JCheckBox)get(slim, "enableValueLimitCheckBox")).setSelected(true);
			set(slim, "redHighTextField", "20");
			} catch(Exception ex) { throw new RuntimeException(ex); } });
		assertEquals("", dialogs(() -> sdef.saveEntity()));
		int sid = ((DataDescriptor)get(sdef, "dataDescriptor")).getDataId();
		// The season's time zone is saved as the default zone's short daylight name, the form
		// getDisplayName(true, SHORT) returns.
		assertEquals("redHighValue=20.0;seasonEndDate=Sep 30 23:59:59;seasonName=Summer;seasonStartDate=Apr 01 00:00:00;"
			+ "seasonTz=" + java.util.TimeZone.getDefault().getDisplayName(true, java.util.TimeZone.SHORT),
			props("ValueLimits dataId=" + sid + " season=Summer"));
		// The season is also kept as a tsdb_property named Summer, holding start and end separated
		// by a space.
		assertEquals("Apr 01 00:00:00 Sep 30 23:59:59", query("SELECT prop_value FROM tsdb_property WHERE prop_name = 'Summer'"));
		// saved: nothing left to save, and a second save adds no computation
		assertFalse(sdef.hasChanged());
		// Computations are counted before and after a save with nothing changed, which shows that
		// no computation is added.
		String before = query("SELECT count(*) FROM cp_computation");
		dialogs(() -> sdef.saveEntity());
		assertEquals(before, query("SELECT count(*) FROM cp_computation"));
		// a second season, saved, then deleted: a change to save
		dialogs(() -> ((AbstractButton)get0(slim, "newSeason")).doClick(), season("Winter"), click("OK"));
		onEdt(() -> { try {
			((DateTimeCalendar)get(slim, "calSeasonStart")).setDate(date(10, 1, 0, 0, 0));
			((DateTimeCalendar)get(slim, "calSeasonEnd")).setDate(date(12, 31, 0, 0, 0));
			} catch(Exception ex) { throw new RuntimeException(ex); } });
		assertEquals("", dialogs(() -> sdef.saveEntity()));
		assertFalse(sdef.hasChanged());
		// Deleting the saved Winter season, confirmed with Yes, leaves a change to save.
		dialogs(() -> ((AbstractButton)get0(slim, "deleteSeason")).doClick(), click("Yes"));
		assertTrue(sdef.hasChanged());
		// Close, saving the change first
		onEdt(() -> set0(slim, "redHighTextField", "25"));
		// Answering Yes on close saves the new red-high value of 25 before the tab closes, as the
		// Summer properties then show.
		dialogs(() -> sdef.closeEntity(), click("Yes"));
		assertTrue(props("ValueLimits dataId=" + sid + " season=Summer").startsWith("redHighValue=25.0;"));
	}

	/** @return the properties of the named computation, sorted, as name=value;... */
	static String props(String compName)
		throws Exception
	{
		// string_agg orders by property name so the text is stable; with no matching computation
		// or no properties the aggregate is null.
		return query("SELECT string_agg(p.prop_name || '=' || p.prop_value, ';' ORDER BY p.prop_name)"
			+ " FROM cp_computation c JOIN cp_comp_property p ON p.computation_id = c.computation_id"
			+ " WHERE c.computation_name = '" + compName + "'");
	}

	@Test
	public void propertiesDialogWritesProperties()
		throws Exception
	{
		// A stored EDPC series at site 9103, opened from the refreshed list so that its properties
		// dialog can be reached.
		DataDescriptor dd = stored(9103, "EDPC", 9102);
		onEdt(() -> frame.getTsListPanel().refresh());
		select(get(frame.getTsListPanel(), "tsListSelectPanel"), "table", "" + dd.getDataId());
		onEdt(() -> frame.getTsListPanel().openPressed());
		TsDefinitionPanel def = (TsDefinitionPanel)frame.getTsListTabbedPane().getSelectedComponent();
		TsIdentificationPanel id = get(def, "tsIdentificationPanel");
		// All within one dialog: add the row, Save writes it, and Cancel closes the dialog.
		dialogs(() -> id.addPropertiesButton_actionPerformed(null), d -> {
			addProperty(find(d, PropertiesEditPanel.class, x -> true), "gauge", "G7");
			click("Save").accept(d);
			click("Cancel").accept(d);
		});
		assertEquals("gauge=G7", query("SELECT prop_name || '=' || prop_value FROM tsdb_data_desc_property"
			+ " WHERE data_id = " + dd.getDataId()));
		dialogs(() -> def.closeEntity());
	}

	static void addProperty(PropertiesEditPanel p, String name, String value)
	{
		// Any open cell editor is stopped first so it does not hold the cells of the new last row
		// that are set next.
		find(p, AbstractButton.class, b -> "Add".equals(b.getText())).doClick();
		JTable t = find(p, JTable.class, x -> true);
		if (t.isEditing())
			t.getCellEditor().stopCellEditing();
		t.setValueAt(name, t.getRowCount() - 1, 0);
		t.setValueAt(value, t.getRowCount() - 1, 1);
	}

	@Test
	public void groupsTabSavesAndDeletesGroup()
		throws Exception
	{
		TsDbGrpListPanel groups = frame.getTsGroupsListPanel();
		// New asks for the group name, and the new group's tab is then the selected one.
		dialogs(() -> find(groups, AbstractButton.class, b -> "New".equals(b.getText())).doClick(), type("EdGroup"));
		TsDbGrpEditorTab tab = (TsDbGrpEditorTab)frame.getTsGroupsListTabbedPane().getSelectedComponent();
		// The Data Types section is found by its titled border, so its own Add button is the one
		// clicked.
		JPanel dataTypes = find(tab, JPanel.class, x -> x.getBorder() instanceof TitledBorder
			&& "Data Types".equals(((TitledBorder)x.getBorder()).getTitle()));
		dialogs(() -> find(dataTypes, AbstractButton.class, b -> "Add".equals(b.getText())).doClick(), choose("EDHG"));
		onEdt(() -> find(tab, AbstractButton.class, b -> "Save".equals(b.getText())).doClick());
		String gid = query("SELECT group_id FROM tsdb_group WHERE group_name = 'EdGroup'");
		// 9101 is the id of EDHG, the data type chosen for the group.
		assertEquals("9101", query("SELECT data_type_id FROM tsdb_group_member_dt WHERE group_id = " + gid));
		onEdt(() -> find(tab, AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
		select(groups, "table", "EdGroup");
		// Delete asks for confirmation, and Yes removes the group row.
		dialogs(() -> find(groups, AbstractButton.class, b -> "Delete".equals(b.getText())).doClick(), click("Yes"));
		assertNull(query("SELECT group_id FROM tsdb_group WHERE group_name = 'EdGroup'"));
	}

	/** Chooses an item of the dialog's combo, then clicks OK. */
	static Consumer<JDialog> choose(String item)
	{
		return d -> {
			find(d, JComboBox.class, x -> true).setSelectedItem(item);
			click("OK").accept(d);
		};
	}

	@Test
	public void alarmsTabSeveritiesAndActions()
		throws Exception
	{
		TsAlarmsListPanel alarms = frame.getTsAlarmsListPanel();
		Object sel = get(alarms, "tsAlarmsListSelectPanel");
		// Asks for the action name, then the new action's tab is the selected one.
		dialogs(() -> alarms.actionNewPressed(), type("EdAct"));
		TsAlarmActionPanel ap = (TsAlarmActionPanel)frame.getTsAlarmsListTabbedPane().getSelectedComponent();
		onEdt(() -> { try {
			((JComboBox<?>)get(ap, "actionTypeCombo")).setSelectedItem("log");
			((JCheckBox)get(ap, "currentDataOnlyCheckBox")).setSelected(true);
			set(ap, "descriptionTextArea", "Logs it");
			addProperty(get(ap, "propertiesEditPanel"), "file", "alarm.log");
			} catch(Exception ex) { throw new RuntimeException(ex); } });
		assertTrue(ap.hasChanged());
		assertEquals("", dialogs(() -> ap.saveEntity()));
		String aid = query("SELECT action_id FROM tsdb_alarm_action WHERE action_name = 'EdAct'");
		// Expected: type log, enabled Y, current-data-only Y, the description, and the one
		// property added.
		assertEquals("log|Y|Y|Logs it|file=alarm.log", query("SELECT action_type||'|'||enabled||'|'||current_data_only"
			+ "||'|'||description||'|'||prop_name||'='||prop_value FROM tsdb_alarm_action a"
			+ " JOIN tsdb_alarm_action_property p ON p.action_id = a.action_id WHERE a.action_id = " + aid));
		assertFalse(ap.hasChanged());
		dialogs(() -> ap.closeEntity());

		dialogs(() -> alarms.severityNewPressed(), type("EdSev"));
		TsAlarmSeverityPanel sp = (TsAlarmSeverityPanel)frame.getTsAlarmsListTabbedPane().getSelectedComponent();
		onEdt(() -> set0(sp, "descriptionTextArea", "Severe"));
		// The EdAct action is linked through a pick dialog; saving writes the severity–action
		// association row.
		dialogs(() -> sp.alarmActionsAddButton_actionPerformed(null), pick("EdAct"));
		assertEquals("", dialogs(() -> sp.saveEntity()));
		String sid = query("SELECT severity_id FROM tsdb_severity WHERE severity_name = 'EdSev' AND description = 'Severe'");
		assertEquals(aid, query("SELECT action_id FROM tsdb_severity_action_assoc WHERE severity_id = " + sid));
		dialogs(() -> sp.closeEntity());

		// an action whose delete cannot be done stays listed
		select(sel, "actionListTable", "EdAct");
		// With the frame's TempestTsdb set to null the delete cannot be done, and the action must
		// stay listed; finally puts the connection back for the later steps and tests.
		TempestTsdb db = TsDbEditorFrame.getTsDb();
		TsDbEditorFrame.setTsDb(null);
		try
		{
			dialogs(() -> alarms.actionDeletePressed(), click("Yes"));
		}
		finally
		{
			TsDbEditorFrame.setTsDb(db);
		}
		assertTrue(alarms.aaExistsInList("EdAct"));
		// With the database back, the same delete removes the action from the list and the table.
		dialogs(() -> alarms.actionDeletePressed(), click("Yes"));
		assertFalse(alarms.aaExistsInList("EdAct"));
		assertNull(query("SELECT action_id FROM tsdb_alarm_action WHERE action_name = 'EdAct'"));

		select(sel, "severityListTable", "EdSev");
		dialogs(() -> alarms.severityDeletePressed(), click("Yes"));
		assertNull(query("SELECT severity_id FROM tsdb_severity WHERE severity_name = 'EdSev'"));
		assertFalse(alarms.severityExistsInList("EdSev"));
	}

	@Test
	public void autoCreateExcludesTab()
		throws Exception
	{
		Object sel = get(frame.getTsACExcludeListPanel(), "tsACListSelectPanel");
		// The exclusion dialog's private fields are set inside the answering step, which runs on
		// the event thread.
		dialogs(() -> ((AbstractButton)get0(sel, "newButton")).doClick(), d -> {
			set0(d, "siteNameTextField", "EDA");
			((JEnumComboBox)get0(d, "dataTypeComboBox")).setSelection("EDHG");
			click("Save").accept(d);
		});
		assertEquals("9101", query("SELECT data_type_id FROM tsdb_autocreate_exclude WHERE site_id = 9101"));
		// any site and any data type: asked first
		String asked = dialogs(() -> ((AbstractButton)get0(sel, "newButton")).doClick(), d -> {
			click("Any").accept(d);
			((JEnumComboBox)get0(d, "dataTypeComboBox")).setSelectedIndex(0);
			click("Save").accept(d);
		}, click("Yes"));
		assertTrue(asked, asked.contains(labels.getString("TsACEDialog.subLabel3Str")));
		assertEquals("-1", query("SELECT data_type_id FROM tsdb_autocreate_exclude WHERE site_id = -1"));
		select(sel, "aceListTable", "EDA");
		dialogs(() -> ((AbstractButton)get0(sel, "deleteButton")).doClick(), click("Yes"));
		// The EDA exclusion row is gone once the delete is confirmed.
		assertNull(query("SELECT rec_id FROM tsdb_autocreate_exclude WHERE site_id = 9101"));
		// any and any would keep every later test from creating series
		select(sel, "aceListTable", query("SELECT rec_id FROM tsdb_autocreate_exclude WHERE site_id = -1"));
		dialogs(() -> ((AbstractButton)get0(sel, "deleteButton")).doClick(), click("Yes"));
		assertNull(query("SELECT rec_id FROM tsdb_autocreate_exclude WHERE site_id = -1"));
	}

	@Test
	public void dataDescriptorSelectDialogPicksSeries()
		throws Exception
	{
		// Two series at site 9104 (EDD) for a multiple selection; the first picked must report
		// site EDD.
		DataDescriptor a = stored(9104, "EDHG", 9101), b = stored(9104, "EDPC", 9102);
		TsDataDescriptorSelectDialog dlg = new TsDataDescriptorSelectDialog(frame, TsDbEditorFrame.getTsDb(),
			labels, TsDbEditor.getGenericLabels());
		dlg.setMultipleSelection(true);
		// launchDialog shows the modal dialog, and pick selects both rows by their data ids and
		// confirms.
		dialogs(() -> frame.launchDialog(dlg), pick("" + a.getDataId(), "" + b.getDataId()));
		DataDescriptor[] picked = dlg.getSelectedDataDescriptors();
		assertEquals(2, picked.length);
		assertEquals("EDD", picked[0].getSite().getDisplayName());
	}

	/**
	 * set without checked exceptions, for use inside lambdas that cannot throw them.
	 */
	static void set0(Object o, String field, String text)
	{
		try { set(o, field, text); } catch(Exception ex) { throw new RuntimeException(ex); }
	}

	/**
	 * get without checked exceptions, for the same use inside lambdas.
	 */
	static <T> T get0(Object o, String name)
	{
		try { return get(o, name); } catch(Exception ex) { throw new RuntimeException(ex); }
	}
}
