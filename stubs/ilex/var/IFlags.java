/* Part of the stand-in for OpenDCS ilex.var: the missing/error flag bits the formatters test, written from this project's callers. */
package ilex.var;

/**
 * Flag bits of a variable. The high bits mark a sample as missing or in error (the DECODES
 * formatters skip 0x40000000 and 0x20000000); the low nibble is left to the time-series flags.
 */
public interface IFlags
{
	public static final int IS_MISSING = 0x40000000;
	public static final int IS_ERROR = 0x20000000;
}
