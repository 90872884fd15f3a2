/* Stand-in for OpenDCS decodes.comp.HasLookupTable: written from this project's callers. */
package decodes.comp;

import java.util.Date;

/** Something a rating-table reader fills: points, shifts, offset, properties and time range. */
public interface HasLookupTable
{
	void addPoint(double indep, double dep);
	void addShift(double indep, double shift);
	void setXOffset(double xOffset);
	void setProperty(String name, String value);
	void setBeginTime(Date begin);
	void setEndTime(Date end);
	void clearTable();
}
