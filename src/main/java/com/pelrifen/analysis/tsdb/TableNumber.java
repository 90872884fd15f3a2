/*
 * A mutable record that holds one table number with the count of data ids using it, an estimated
 * count of values per year, and a creation time, all exposed through getters and setters.
 */
package com.pelrifen.analysis.tsdb;

import java.util.Date;

/**
This class represents a Table Number used in a tempest timeseries database.
*/
public class TableNumber
{
	private int tableNumber;
	private int numDataIds;
	private int estAnnualValues;
	/**
	 * The Date is stored and returned as given, without copying, so any holder of it sees later
	 * changes.
	 */
	private Date creationTime;
	
	/**
	 * No values are checked, so negative counts or a null creation time are accepted as given.
	 */
	public TableNumber(int tableNumber, int numDataIds, int estAnnualValues, Date creationTime)
	{
		super();
		this.tableNumber = tableNumber;
		this.numDataIds = numDataIds;
		this.estAnnualValues = estAnnualValues;
		this.creationTime = creationTime;
	}

	public int getTableNumber()
	{
		return tableNumber;
	}

	public int getNumDataIds()
	{
		return numDataIds;
	}

	public int getEstAnnualValues()
	{
		return estAnnualValues;
	}

	public Date getCreationTime()
	{
		return creationTime;
	}

	public void setTableNumber(int tableNumber)
	{
		this.tableNumber = tableNumber;
	}

	public void setNumDataIds(int numDataIds)
	{
		this.numDataIds = numDataIds;
	}

	public void setEstAnnualValues(int estAnnualValues)
	{
		this.estAnnualValues = estAnnualValues;
	}

	public void setCreationTime(Date creationTime)
	{
		this.creationTime = creationTime;
	}
}
