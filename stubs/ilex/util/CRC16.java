/* Stand-in for OpenDCS ilex.util.CRC16: written from this project's callers. */
package ilex.util;

/** CRC-16 (polynomial 0x8005, reflected, initial value 0), as used by the ARC/IBM variant. */
public class CRC16
{
	private int crc = 0;

	public void update(byte[] data, int ofs, int len)
	{
		for(int i = ofs; i < ofs + len; i++)
		{
			crc ^= (data[i] & 0xff);
			for(int b = 0; b < 8; b++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
	}

	/** @return the CRC so far, 0..65535. */
	public int getCRC()
	{
		return crc & 0xffff;
	}
}
