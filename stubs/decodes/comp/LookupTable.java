/* Stand-in for OpenDCS decodes.comp.LookupTable: written from this project's callers. */
package decodes.comp;

import java.util.ArrayList;

/** Points (x, y) sorted by x; lookup interpolates linearly between neighbours. */
public class LookupTable
{
	private final ArrayList<double[]> points = new ArrayList<double[]>();
	private double xOffset = 0.0;
	private boolean exceedLowerBound = false;
	private boolean exceedUpperBound = false;

	public LookupTable()
	{
	}

	/** Adds a point, keeping x order; a point at an existing x replaces it. */
	public void add(double x, double y)
	{
		int i = 0;
		while(i < points.size() && points.get(i)[0] < x)
			i++;
		if (i < points.size() && points.get(i)[0] == x)
			points.set(i, new double[] { x, y });
		else
			points.add(i, new double[] { x, y });
	}

	/** The offset is added to each input before it is looked up. */
	public void setXOffset(double xOffset) { this.xOffset = xOffset; }
	public void setExceedLowerBound(boolean tf) { exceedLowerBound = tf; }
	public void setExceedUpperBound(boolean tf) { exceedUpperBound = tf; }
	public void clear() { points.clear(); }
	public int size() { return points.size(); }

	public double getMinInput() { return points.isEmpty() ? 0.0 : points.get(0)[0]; }
	public double getMaxInput() { return points.isEmpty() ? 0.0 : points.get(points.size() - 1)[0]; }

	/**
	 * @return y for input x, interpolated; outside the table, extrapolated from the two end
	 * points when that bound may be exceeded.
	 */
	public double lookup(double x)
		throws TableBoundsException
	{
		x += xOffset;
		int n = points.size();
		if (n == 0)
			throw new TableBoundsException("Lookup in an empty table");
		if ((x < getMinInput() && !exceedLowerBound) || (x > getMaxInput() && !exceedUpperBound))
			throw new TableBoundsException("Value " + x + " outside table range "
				+ getMinInput() + " to " + getMaxInput());
		if (n == 1)
			return points.get(0)[1];
		int i = 1;
		while(i < n - 1 && points.get(i)[0] < x)
			i++;
		double[] a = points.get(i - 1), b = points.get(i);
		return a[1] + (x - a[0]) * (b[1] - a[1]) / (b[0] - a[0]);
	}
}
