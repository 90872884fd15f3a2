/* Stand-in for OpenDCS decodes.db.DataPresentation: written from this project's callers. */
package decodes.db;

/** How one data type is presented: its units and number of decimals (table DataPresentation). */
public class DataPresentation
{
	public DataType dataType;
	public String unitsAbbr;
	public int maxDecimals = 3;

	public DataPresentation(DataType dataType, String unitsAbbr, int maxDecimals)
	{
		this.dataType = dataType;
		this.unitsAbbr = unitsAbbr;
		this.maxDecimals = maxDecimals;
	}
}
