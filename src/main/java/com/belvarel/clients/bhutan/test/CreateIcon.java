/*
 * Shows a Swing window where two sliders resize a raised rectangle icon in real time. The icon
 * stores no size of its own: each width or height query reads the current slider value. A shared
 * listener repaints the label whenever either slider moves.
 */
package com.belvarel.clients.bhutan.test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreateIcon {


	  public static void main(String[] args) {

	    // Both sliders run from 1 to 150 and start at 75, so the icon is never zero-sized.
	    final JSlider width  = new JSlider(JSlider.HORIZONTAL, 1, 150, 75);
	    final JSlider height = new JSlider(JSlider.VERTICAL, 1, 150, 75);

	    // This is a local class so it can read the final sliders directly. Its size changes with
	    // no setter.
	    class DynamicIcon implements Icon {

	      @Override
	      public int getIconWidth() {
	        return width.getValue();
	      }

	      @Override
	      public int getIconHeight() {
	        return height.getValue();
	      }

	      @Override // Overridden method inherited from the Icon interface.
	      public void paintIcon(Component c, Graphics g, int x, int y) {
	        g.fill3DRect(x, y, getIconWidth(), getIconHeight(), true);
	      }

	    }

	    final DynamicIcon icon = new DynamicIcon(); // Define the icon
	    JLabel l               = new JLabel(icon);  // Initialize the icon


	    // One instance serves both sliders. The repaint makes the label query the icon's size
	    // again.
	    class Updater implements ChangeListener {
	        @Override
	        public void stateChanged(final ChangeEvent e) {
	          l.repaint(); // paintIcon() is called here implicitly
	        }
	    } // class Updater

	    Updater updater = new Updater();
	    width.addChangeListener(updater);
	    height.addChangeListener(updater);

	    JFrame frame = new JFrame();
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	    Container cp = frame.getContentPane();
	    cp.setLayout(new BorderLayout());
	    cp.add(width, BorderLayout.NORTH);
	    cp.add(height, BorderLayout.WEST);
	    cp.add(l, BorderLayout.CENTER);

	    frame.setSize(210, 210);
	    frame.setVisible(true);
	  }
	}
