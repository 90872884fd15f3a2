/* Stand-in for OpenDCS lrgs.common.DapsFailureCode: written from this project's callers. */
package lrgs.common;

/** Result codes of a DCP message or session, each stored as one character. */
public enum DapsFailureCode
{
	GOOD_QUAL('G'),
	SESSION_SUCCESS('S'),
	BAD_CONFIG('C'),
	DEVICE_FAILED('D'),
	CALL_FAILED('F'),
	AUTH_FAILED('A'),
	PROTOCOL_FAILED('P');

	private final char code;

	DapsFailureCode(char code)
	{
		this.code = code;
	}

	public char getCode()
	{
		return code;
	}
}
