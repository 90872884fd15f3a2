/* Stand-in for OpenDCS lrgs.lrgsmain.LrgsInputException: written from this project's callers. */
package lrgs.lrgsmain;

/** Thrown by an input module that cannot start. */
public class LrgsInputException extends Exception
{
	public LrgsInputException(String msg)
	{
		super(msg);
	}
}
