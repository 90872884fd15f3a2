/* Stand-in for OpenDCS lrgs.common.DcpAddress: written from this project's callers. */
package lrgs.common;

/**
 * The address of a DCP: a GOES address (8 hex digits) or another medium id such as an Iridium
 * IMEI. Compared without regard to case.
 */
public class DcpAddress
{
	private String addr;

	public DcpAddress(String addr)
	{
		this.addr = addr == null ? "" : addr.trim().toUpperCase();
	}

	/** A GOES address given as a number: 8 hex digits. */
	public DcpAddress(int addr)
	{
		this.addr = String.format("%08X", addr);
	}

	@Override
	public String toString()
	{
		return addr;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DcpAddress && ((DcpAddress)o).addr.equals(addr);
	}

	@Override
	public int hashCode()
	{
		return addr.hashCode();
	}
}
