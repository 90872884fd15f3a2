/* Stand-in for OpenDCS decodes.db.UnitConverter: written from this project's callers. */
package decodes.db;

/**
 * Converts values between two units. Algorithms: "none" (identity), "linear" (a*x + b),
 * "usgs" (a*(x+b)^c + d) and "poly-5" (a*x^5 + b*x^4 + c*x^3 + d*x^2 + e*x + f).
 */
public class UnitConverter
{
	public String fromAbbr;
	public String toAbbr;
	public String algorithm;
	public double[] coeffs = new double[6];

	public UnitConverter(String fromAbbr, String toAbbr, String algorithm, double[] coeffs)
	{
		this.fromAbbr = fromAbbr;
		this.toAbbr = toAbbr;
		this.algorithm = algorithm == null ? "none" : algorithm.toLowerCase();
		if (coeffs != null)
			System.arraycopy(coeffs, 0, this.coeffs, 0, Math.min(6, coeffs.length));
	}

	public double convert(double x)
		throws DatabaseException
	{
		double[] c = coeffs;
		if (algorithm.equals("none"))
			return x;
		if (algorithm.equals("linear"))
			return c[0] * x + c[1];
		if (algorithm.equals("usgs"))
			return c[0] * Math.pow(x + c[1], c[2]) + c[3];
		if (algorithm.startsWith("poly"))
			return ((((c[0] * x + c[1]) * x + c[2]) * x + c[3]) * x + c[4]) * x + c[5];
		throw new DatabaseException("Unknown unit conversion algorithm '" + algorithm
			+ "' from " + fromAbbr + " to " + toAbbr);
	}

	/** @return a converter the other way, when the algorithm can be inverted, else null. */
	public UnitConverter inverse()
	{
		if (algorithm.equals("none"))
			return new UnitConverter(toAbbr, fromAbbr, "none", null);
		if (algorithm.equals("linear") && coeffs[0] != 0.0)
			return new UnitConverter(toAbbr, fromAbbr, "linear",
				new double[] { 1.0 / coeffs[0], -coeffs[1] / coeffs[0] });
		return null;
	}

	@Override
	public String toString()
	{
		return fromAbbr + "->" + toAbbr + " (" + algorithm + ")";
	}
}
