/* Stand-in for OpenDCS decodes.db.PresentationGroup: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;

/** A named set of data presentations (tables PresentationGroup, DataPresentation). */
public class PresentationGroup
{
	private int id = Constants.undefinedId;
	public String groupName;
	public String inheritsFrom;
	public PresentationGroup parent;
	public ArrayList<DataPresentation> dataPresentations = new ArrayList<DataPresentation>();

	public PresentationGroup()
	{
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	/** @return the presentation of this data type, looking into the parent group too, or null. */
	public DataPresentation findDataPresentation(DataType dt)
	{
		if (dt != null)
			for(DataPresentation dp : dataPresentations)
				if (dt.equals(dp.dataType))
					return dp;
		return parent != null && parent != this ? parent.findDataPresentation(dt) : null;
	}

	@Override
	public String toString()
	{
		return groupName;
	}
}
