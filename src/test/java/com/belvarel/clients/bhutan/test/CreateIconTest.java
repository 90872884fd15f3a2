/*
 * Starts the CreateIcon program and checks its window. A slider at the top sets the width of the
 * icon shown in the label below, which starts at 75 and follows the slider to 120.
 */
package com.belvarel.clients.bhutan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.Test;

public class CreateIconTest
{
	@Test
	public void opensFrameWhoseIconFollowsTheSliders() throws Exception
	{
		CreateIcon.main(new String[0]);
		JFrame frame = null;
		// main returns no frame, so the test picks the visible JFrame from all open frames.
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && f.isVisible())
				frame = (JFrame)f;
		try
		{
			BorderLayout layout = (BorderLayout)frame.getContentPane().getLayout();
			JSlider width = (JSlider)layout.getLayoutComponent(BorderLayout.NORTH);
			JLabel label = (JLabel)layout.getLayoutComponent(BorderLayout.CENTER);
			assertTrue(frame.isShowing());
			assertEquals(75, label.getIcon().getIconWidth());
			width.setValue(120);
			assertEquals(120, label.getIcon().getIconWidth());
		}
		finally
		{
			// Disposing the frame keeps its window from outliving the test.
			frame.dispose();
		}
	}
}
