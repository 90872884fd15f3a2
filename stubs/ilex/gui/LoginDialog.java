/* Stand-in for ilex.gui.LoginDialog (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** A modal dialog asking for a user name and password. */
public class LoginDialog extends JDialog
{
	private final JTextField userField = new JTextField(16);
	private final JPasswordField passwordField = new JPasswordField(16);
	private boolean ok = false;

	public LoginDialog(JFrame owner, String title)
	{
		super(owner, title, true);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("User Name:"));
		fields.add(userField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(e -> close(true));
		cancelButton.addActionListener(e -> close(false));
		passwordField.addActionListener(e -> close(true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	private void close(boolean tf)
	{
		ok = tf;
		setVisible(false);
	}

	/** @return true if the dialog was closed with OK. */
	public boolean isOK() { return ok; }

	public char[] getPassword() { return passwordField.getPassword(); }

	/** @return the user name typed in. */
	public String getUserName() { return userField.getText().trim(); }
}
