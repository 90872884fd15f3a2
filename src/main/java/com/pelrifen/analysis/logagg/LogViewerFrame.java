package com.pelrifen.analysis.logagg;

import decodes.tsdb.TimeSeriesDb;

import ilex.util.IndexRangeException;
import ilex.util.QueueLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;

/**
 * Window of the log viewer. A LogAggregator thread tails the configured process logs into a
 * queue; once a second the new lines of the queue are appended to the text area. Pause stops
 * the aggregator reading, Clear empties the view, closing the window shuts the readers down.
 */
public class LogViewerFrame extends JFrame
{
	/** Lines kept in the view; older ones are dropped from the top. */
	public static final int MAX_LINES = 5000;

	private QueueLogger queueLogger;
	private LogAggregator aggregator;
	private TimeSeriesDb db = null;
	private int nextIdx = 0;
	private JTextArea textArea = new JTextArea();
	private JButton pauseButton = new JButton();
	private String pauseLabel, resumeLabel;
	private Timer timer;

	/**
	 * @param configFileName the aggregator's config file, or null for the default log files
	 * @throws IOException if a log reader cannot be made
	 */
	public LogViewerFrame(String configFileName)
		throws IOException
	{
		queueLogger = new QueueLogger("LogViewer");
		aggregator = new LogAggregator(configFileName, queueLogger);
		ResourceBundle labels = LogViewer.getLabelDesc();
		pauseLabel = labels.getString("LogViewerFrame.pauseButton");
		resumeLabel = labels.getString("LogViewerFrame.resumeButton");
		setTitle(labels.getString("LogViewer.logViewertitle"));

		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		pauseButton.setText(pauseLabel);
		pauseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				togglePause();
			}
		});
		JButton clearButton = new JButton(labels.getString("LogViewerFrame.clearButton"));
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				textArea.setText("");
			}
		});
		JButton closeButton = new JButton(labels.getString("LogViewerFrame.closeButton"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 4));
		buttonPanel.add(pauseButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(new Dimension(900, 600));

		timer = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showNewMessages();
			}
		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				shutdown();
			}
		});
	}

	public void setDb(TimeSeriesDb db)
	{
		this.db = db;
	}

	/** Starts the aggregator thread and the view's refresh. */
	public void start()
	{
		aggregator.start();
		timer.start();
	}

	/** Appends the lines queued since the last call. */
	void showNewMessages()
	{
		while(true)
		{
			String msg;
			try { msg = queueLogger.getMsg(nextIdx); }
			catch(IndexRangeException ex)
			{
				// The queue dropped lines we had not shown yet: go on from the oldest held.
				nextIdx = queueLogger.getStartIdx();
				continue;
			}
			if (msg == null)
				break;
			textArea.append(msg.endsWith("\n") ? msg : (msg + "\n"));
			nextIdx++;
		}
		int excess = textArea.getLineCount() - MAX_LINES;
		if (excess > 0)
		{
			try { textArea.replaceRange("", 0, textArea.getLineStartOffset(excess)); }
			catch(BadLocationException ex) {}
		}
	}

	public void togglePause()
	{
		aggregator.togglePause();
		pauseButton.setText(aggregator.isPaused() ? resumeLabel : pauseLabel);
	}

	public boolean isPaused()
	{
		return aggregator.isPaused();
	}

	/** Stops the refresh and the aggregator and closes the log files. */
	public void shutdown()
	{
		timer.stop();
		aggregator.shutdown();
		queueLogger.close();
	}

	/** @return the text shown */
	String getText()
	{
		return textArea.getText();
	}
}
