/* Stand-in for OpenDCS decodes.consumer.OutputFormatterException: written from this project's callers. */
package decodes.consumer;

import decodes.util.DecodesException;

/** An output formatter could not be made or could not format a message. */
public class OutputFormatterException extends DecodesException
{
	public OutputFormatterException(String msg)
	{
		super(msg);
	}
}
