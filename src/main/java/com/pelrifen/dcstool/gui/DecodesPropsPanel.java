package com.pelrifen.dcstool.gui;

import decodes.gui.PropertiesEditPanel;
import decodes.util.DecodesSettings;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JPanel;

/**
Edits the DECODES settings, including the toolkit's own (scheduler UI port,
Iridium SMTP host, port, from, to and command directory), as a table of
properties.
*/
public class DecodesPropsPanel extends JPanel
{
	private Properties props = new Properties();
	private PropertiesEditPanel propsEditPanel = new PropertiesEditPanel(props);

	public DecodesPropsPanel(ToolkitSetupFrame owner)
	{
		super(new BorderLayout());
		propsEditPanel.setOwnerFrame(owner);
		add(propsEditPanel, BorderLayout.CENTER);
	}

	public void loadFromSettings(DecodesSettings settings)
	{
		props.clear();
		settings.saveToProps(props);
		propsEditPanel.setProperties(props);
	}

	public void saveToSettings(DecodesSettings settings)
	{
		propsEditPanel.saveChanges();
		settings.loadFromProperties(props);
	}
}
