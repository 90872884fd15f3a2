/* Part of the stand-in for OpenDCS ilex.cmdline: the option bits of the command-line tokens, written from this project's callers. */
package ilex.cmdline;

/**
 * Option bits of a command-line token, as the callers combine them: 3 = a required positional
 * argument, 7 = one or more positional arguments, 16 = a switch ("-x"), 20 = a switch that may
 * be repeated.
 */
public interface TokenOptions
{
	/** A positional argument (no flag). */
	public static final int optArgument = 1;
	/** Must be given. */
	public static final int optRequired = 2;
	/** May be given more than once. */
	public static final int optMultiple = 4;
	/** Not listed in the usage text. */
	public static final int optHidden = 8;
	/** A switch introduced by "-flag". */
	public static final int optSwitch = 16;
}
