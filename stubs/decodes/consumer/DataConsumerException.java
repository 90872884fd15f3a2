/* Stand-in for OpenDCS decodes.consumer.DataConsumerException: written from this project's callers. */
package decodes.consumer;

import decodes.util.DecodesException;

/** A data consumer could not open or write its output. */
public class DataConsumerException extends DecodesException
{
	public DataConsumerException(String msg)
	{
		super(msg);
	}
}
