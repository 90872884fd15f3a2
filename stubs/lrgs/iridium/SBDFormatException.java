/* Stand-in for OpenDCS lrgs.iridium.SBDFormatException: written from this project's callers. */
package lrgs.iridium;

/** An Iridium SBD Direct-IP message that does not follow the framing. */
public class SBDFormatException extends Exception
{
	public SBDFormatException(String msg)
	{
		super(msg);
	}
}
