/*
 * Drives the monitor GUI started by RetProcMC.main against the shared home. It finds components by
 * class and button text and makes Swing changes on the event thread. A UIServer on a queue logger
 * feeds one event to the monitor's events panel. A shell script set as the text editor copies the
 * file it is given, so the log view can be checked on disk. The test creates gui1 through the tab
 * editor and channel dialog, checks .proc and .sc, then Save after New and Exit of an untouched
 * process. It toggles the run list, reads the refusal and About messages, and deletes gui1.
 */
package com.pelrifen.dcstool.gui;

import static com.pelrifen.dcstool.DcsToolTestHome.all;
import static com.pelrifen.dcstool.DcsToolTestHome.click;
import static com.pelrifen.dcstool.DcsToolTestHome.dialogWith;
import static com.pelrifen.dcstool.DcsToolTestHome.find;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.procs;
import static com.pelrifen.dcstool.DcsToolTestHome.read;
import static com.pelrifen.dcstool.DcsToolTestHome.waitFor;
import static com.pelrifen.dcstool.DcsToolTestHome.window;
import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.DcsToolTestHome;
import com.pelrifen.dcstool.exec.RunList;
import com.pelrifen.dcstool.exec.UIServer;
import com.pelrifen.lrgs.gui.ChannelSelectDialog;
import com.pelrifen.lrgs.gui.SearchCritEditPanel;

import ilex.util.Logger;
import ilex.util.QueueLogger;

import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The monitor as RetProcMC starts it: a new process edited on the three tabs and saved as .proc
 * and .sc, an untouched new process closed without questions, the process listed, enabled and
 * disabled in the run list, the scheduler start refused for want of a licence, the log viewed,
 * the scheduler's events shown from the UI socket, About, and the process deleted.
 */
public class RetProcMCTest
{
	private static void onEdt(Runnable r)
		throws Exception
	{
		// invokeAndWait makes edits finish before the next click is queued, since click only posts
		// its doClick with invokeLater.
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the button of that text in the showing option pane, returning its message. */
	private static String answer(String button)
		throws Exception
	{
		JDialog d = dialogWith(JOptionPane.class);
		// Prefixing "" turns any message object, null included, into text; waiting until the
		// dialog hides keeps a later dialogWith from finding it again.
		String msg = "" + find(d, JOptionPane.class, null).getMessage();
		click(d, button);
		assertTrue(waitFor(5000L, () -> !d.isShowing()));
		return msg;
	}

	@Test
	public void editsRunsAndMonitorsProcesses()
		throws Exception
	{
		DcsToolTestHome.setUp();
		QueueLogger events = new QueueLogger("RetProcScheduler");
		UIServer ui = new UIServer(events);
		new Thread(() -> { try { ui.listen(); } catch (Exception ex) { } }).start();
		events.addToQueue("INFO scheduler event for the monitor");
		File viewer = new File(home, "view.sh");
		// The viewer copies its first argument to home/viewed.log, so opening the scheduler log
		// leaves a file to check.
		write(viewer, false, "#!/bin/sh\ncp \"$1\" " + home + "/viewed.log\n");
		viewer.setExecutable(true);
		DcsToolConfig.instance().setTextEditor(viewer.getPath());
		write(new File(home, "RetProcScheduler.log"), true, "scheduler log\n");
		Logger saved = Logger.instance();
		RetProcMC.main(new String[0]);
		RetProcMCFrame mc = window(RetProcMCFrame.class);
		try
		{
			click(mc, "New");
			RetProcTabFrame tab = window(RetProcTabFrame.class);
			onEdt(() -> {
				RetProcGeneralPanel gp = find(tab, RetProcGeneralPanel.class, null);
				// Fields, check boxes and combos are picked by the order the panel adds them, so
				// indexes 0, 7, 8, 11 and combo 1 move if that layout changes.
				List<JTextField> f = all(gp, JTextField.class);
				f.get(0).setText("msgfile");
				// In source these are the literal characters \x02 and \x03\n; the saved .proc
				// escapes each backslash again, as checked below.
				f.get(7).setText("\\x02");
				f.get(8).setText("\\x03\\n");
				f.get(11).setText(DcsToolTestHome.data.getPath());
				all(gp, JCheckBox.class).forEach(c -> c.setSelected(true));
				all(gp, JComboBox.class).get(1).setSelectedItem("codwr");
				all(find(tab, SearchCritEditPanel.class, null), JTextField.class).get(3).setText("CE1234AB");
			});
			click(tab, "Select Channels");
			ChannelSelectDialog csd = window(ChannelSelectDialog.class);
			// The channel check box is found by its text 101E; the saved .sc is then expected to
			// contain 101.
			onEdt(() -> find(csd, JCheckBox.class, "101E").setSelected(true));
			click(csd, "OK");
			click(tab, "Save As...");
			JDialog fc = dialogWith(JFileChooser.class);
			onEdt(() -> {
				JFileChooser ch = find(fc, JFileChooser.class, null);
				ch.setSelectedFile(new File(procs, "gui1"));
				ch.approveSelection();
			});
			// Saving runs on the event thread after the chooser is approved, so the .sc file is
			// polled rather than read at once.
			assertTrue(waitFor(5000L, () -> new File(procs, "gui1.sc").exists()));
			String proc = read(new File(procs, "gui1.proc"));
			assertTrue(proc.contains("decodesOutputFormat=codwr"));
			assertTrue(proc.contains("delimAfter=\\\\x03\\\\n"));
			assertFalse(proc.contains("presentationGroup"));
			String sc = read(new File(procs, "gui1.sc"));
			assertTrue(sc.contains("CE1234AB") && sc.contains("101"));
			// New leaves gui1: Save asks for a file and, cancelled, writes nothing.
			click(tab, "New");
			// After New the editor no longer refers to gui1, so Save must ask for a file, and
			// cancelling must leave gui1.sc byte for byte the same.
			click(tab, "Save");
			JDialog fc2 = dialogWith(JFileChooser.class);
			assertTrue("Save after New did not ask for a file", fc2 != null);
			onEdt(() -> find(fc2, JFileChooser.class, null).cancelSelection());
			assertEquals(sc, read(new File(procs, "gui1.sc")));
			click(tab, "Exit");
			assertTrue(waitFor(5000L, () -> !tab.isShowing()));

			// An untouched new process has nothing to save.
			click(mc, "New");
			RetProcTabFrame tab2 = window(RetProcTabFrame.class);
			click(tab2, "Exit");
			assertTrue(waitFor(5000L, () -> !tab2.isShowing()));

			JTable table = find(mc, JTable.class, null);
			int[] row = { -1 };
			// The table is polled for up to 10 s until a row with gui1 in column 0 appears; its
			// index is kept for Enable, Disable and Delete.
			assertTrue(waitFor(10000L, () -> {
				for (int r = 0; r < table.getRowCount(); r++)
					if ("gui1".equals(table.getValueAt(r, 0)))
						row[0] = r;
				return row[0] >= 0;
			}));
			onEdt(() -> table.setRowSelectionInterval(row[0], row[0]));
			click(mc, "Enable");
			// refresh re-reads the run list on each poll, since the monitor changes it, not this
			// RunList instance.
			assertTrue(waitFor(5000L, () -> { RunList.instance().refresh(); return RunList.instance().isRunning("gui1"); }));
			click(mc, "Disable");
			assertTrue(waitFor(5000L, () -> { RunList.instance().refresh(); return !RunList.instance().isRunning("gui1"); }));

			click(mc, "Start Scheduler");
			assertTrue(answer("OK").contains("cannot be read"));
			// A refused scheduler start must leave no lock file behind.
			assertFalse(new File(home, "scheduler.lock").exists());
			click(mc, "View Scheduler Log");
			assertTrue(waitFor(5000L, () -> new File(home, "viewed.log").exists()));
			JTextArea ev = find(find(mc, com.pelrifen.gui.EventsPanel.class, null), JTextArea.class, null);
			// The queued event reaches this text area only through the UI socket, so it is polled
			// for 10 s.
			assertTrue(waitFor(10000L, () -> ev.getText().contains("scheduler event for the monitor")));
			click(mc, "About");
			assertTrue(answer("OK").contains("www.vendor.example"));

			// The row is selected again because Delete acts on the table's current selection, and
			// Yes confirms the deletion of both files.
			onEdt(() -> table.setRowSelectionInterval(row[0], row[0]));
			click(mc, "Delete");
			answer("Yes");
			assertFalse(new File(procs, "gui1.proc").exists() || new File(procs, "gui1.sc").exists());
		}
		finally
		{
			// Exit on close is turned off before the frame is disposed on the event thread; then
			// the UI server stops and the logger is restored.
			mc.setExitOnClose(false);
			onEdt(mc::dispose);
			ui.shutdown();
			Logger.setLogger(saved);
		}
	}
}
