/* Stand-in for OpenDCS ilex.util.ByteUtil: written from this project's callers. */
package ilex.util;

/** Binary field helpers. */
public class ByteUtil
{
	/** @return the 4-byte big-endian signed integer at b[ofs]. */
	public static int getInt4_BigEndian(byte[] b, int ofs)
	{
		return ((b[ofs] & 0xff) << 24) | ((b[ofs + 1] & 0xff) << 16)
			| ((b[ofs + 2] & 0xff) << 8) | (b[ofs + 3] & 0xff);
	}
}
