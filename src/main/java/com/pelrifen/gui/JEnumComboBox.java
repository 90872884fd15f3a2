package com.pelrifen.gui;

import javax.swing.JComboBox;

/**
 * A combo box of code strings (intervals, durations, statistics codes, data type codes). It may
 * start with one extra item, shown with its own label, that stands for a given value (e.g. "Any"
 * for ""). getSelection returns "" when nothing is selected.
 */
public class JEnumComboBox extends JComboBox<String>
{
	private boolean hasExtra = false;
	private String extraLabel = null;
	private String extraValue = null;

	public JEnumComboBox(String[] items)
	{
		this(items, false, "", "");
	}

	public JEnumComboBox(String[] items, boolean hasExtra, String extraLabel)
	{
		this(items, hasExtra, extraLabel, "");
	}

	public JEnumComboBox(String[] items, boolean hasExtra, String extraLabel, String extraValue)
	{
		super();
		this.hasExtra = hasExtra;
		this.extraLabel = extraLabel;
		this.extraValue = extraValue;
		if (hasExtra)
			addItem(extraLabel);
		if (items != null)
			for(String item : items)
				addItem(item);
	}

	/**
	 * Selects the item equal to value (ignoring case); the extra value selects the extra item.
	 * A null or unknown value selects nothing, or is shown as typed in an editable box.
	 */
	public void setSelection(String value)
	{
		if (hasExtra && value != null && value.equals(extraValue))
		{
			setSelectedIndex(0);
			return;
		}
		for(int i = hasExtra ? 1 : 0; value != null && i < getItemCount(); i++)
			if (value.equalsIgnoreCase(getItemAt(i)))
			{
				setSelectedIndex(i);
				return;
			}
		if (isEditable() && value != null)
			setSelectedItem(value);
		else
			setSelectedIndex(-1);
	}

	/** @return the selected code, the extra value for the extra item, or "" if none. */
	public String getSelection()
	{
		Object o = getSelectedItem();
		if (o == null)
			return "";
		if (hasExtra && getSelectedIndex() == 0)
			return extraValue;
		return o.toString();
	}

	/** Removes an item from the list. */
	public void exclude(String item)
	{
		for(int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).equalsIgnoreCase(item))
			{
				removeItemAt(i);
				return;
			}
	}
}
