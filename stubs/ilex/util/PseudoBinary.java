/* Stand-in for OpenDCS ilex.util.PseudoBinary: written from this project's callers. */
package ilex.util;

/**
 * GOES pseudo-binary: each 6-bit group is one printable character, 64 + value, except 63 which
 * is written as '?'.
 */
public class PseudoBinary
{
	/** @return the low 18 bits of value as three pseudo-binary characters, high group first. */
	public static String encodePB(int value)
	{
		StringBuilder sb = new StringBuilder();
		for(int shift = 12; shift >= 0; shift -= 6)
		{
			int g = (value >> shift) & 0x3f;
			sb.append(g == 63 ? '?' : (char)(64 + g));
		}
		return sb.toString();
	}
}
