/*
 * Runs the main methods of both status demos, then, on the event thread, counts the showing
 * frames. It expects one TimeSeriesStatusFrame and one plain JFrame whose DataCollectionTable has
 * two rows.
 */
package com.pelrifen.analysis.tsstatus;

import static org.junit.Assert.assertEquals;

import com.pelrifen.SwingTestUtil;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StatusDemosTest
{
	/** Both demos load the bundles they need and show their window: the table with its two series. */
	@Test
	public void demosShowTheirWindows()
		throws Exception
	{
		DataCollectionTable.main(new String[0]);
		TimeSeriesStatusFrame.main(new String[0]);
		// Events already queued by the two main calls run before this check, since invokeAndWait
		// waits its turn on the event queue.
		SwingUtilities.invokeAndWait(() -> {
			int tables = 0, frames = 0;
			for (Frame f : Frame.getFrames())
			{
				if (!f.isShowing())
					continue;
				if (f instanceof TimeSeriesStatusFrame)
					frames++;
				else if (f instanceof JFrame)
				{
					DataCollectionTable t = SwingTestUtil.find(f, DataCollectionTable.class);
					if (t != null)
						tables += t.getModel().getRowCount() == 2 ? 1 : 0;
				}
				// Only showing frames reach this point, and each one is disposed after it is
				// counted, whether it matched or not.
				f.dispose();
			}
			assertEquals(1, tables);
			assertEquals(1, frames);
		});
	}
}
