package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Model for table used in ReferencePointPanel
 */
class ReferencePointTableModel extends AbstractTableModel
{

	private static String[] columnNames;
	private Vector<DataDescriptor> vec; //list of DataDescriptors

	public ReferencePointTableModel()
	{
		//column names for display
		columnNames = new String[1];
		columnNames[0] = "";
		ArrayList<DataDescriptor> ddList = new ArrayList<DataDescriptor>();
		vec = new Vector<DataDescriptor>(ddList);
	}


	/**
	 * @return a new ArrayList with the DataDescriptors in this list.
	 This can be modified by the caller without affecting what's in the
	 table/list.
	 */
	public ArrayList<DataDescriptor> getAllDataDescriptorsInList()
	{
		// This is a shallow copy. The list can be changed freely, but its DataDescriptor objects
		// are the same ones the table holds.
		ArrayList<DataDescriptor> newList = new ArrayList<DataDescriptor>();

		Iterator<DataDescriptor> it = this.vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = it.next();
			newList.add(dd);
		}

		return newList;
	}


	/**
	 * adds the specified DataDescriptor to the end of the vector.
	 * An existing entry with the same data id is removed first.
	 */
	public void addTsDd(DataDescriptor dataDesc)
	{
		//see if a matching object already exists
		Iterator<DataDescriptor> it = this.vec.iterator();
		while(it.hasNext())
		{
			DataDescriptor dd = it.next();
			if(dataDesc.getDataId() == dd.getDataId())
			{
				it.remove();
				break;
			}
		}

		vec.add(dataDesc);
		fireTableDataChanged();
	}

	/**
	 * remove the object specified by index
	 */
	void deleteDataDescriptorAt(int index)
	{
		DataDescriptor ddOld = vec.elementAt(index);
		this.deleteDataDescriptor(ddOld);
	}

	/**
	 * remove the DataDescriptor specified by object reference
	 */
	void deleteDataDescriptor(DataDescriptor dataDescriptor)
	{
		int removeThis = vec.indexOf(dataDescriptor);
		if(removeThis != -1)
		{
			vec.removeElementAt(removeThis);
		}
		fireTableDataChanged();
	}

	/**
	 * get the data descriptor associated with the specified row in the
	 * table
	 */
	public DataDescriptor getDataDescriptorAt(int row)
	{
		return (DataDescriptor)getRowObject(row);
	}

//------------------------------------------------------------------------------
// TABLE MODEL MANDATORY METHODS
//------------------------------------------------------------------------------

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public int getRowCount()
	{
		return vec.size();
	}

	/**
	 * Display text is "site display name-ts name". The column argument is ignored because there is
	 * only one column.
	 */
	public Object getValueAt(int row, int column)
	{
		//get the DataDescriptor for the specified row
		DataDescriptor dd = this.getDataDescriptorAt(row);

		return dd.getSite().getDisplayName() + "-" + dd.getTsName();
	}

	/**
	 * return the object that the specified row selects, if there is one
	 */
	public Object getRowObject(int row)
	{
		//get the DataDescriptor at the applicable point in the vector
		return vec.elementAt(row);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
}
