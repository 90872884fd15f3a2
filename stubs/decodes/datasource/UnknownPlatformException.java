/* Stand-in for OpenDCS decodes.datasource.UnknownPlatformException: written from this project's callers. */
package decodes.datasource;

import decodes.util.DecodesException;

/** No platform of the DECODES database matches a raw message. */
public class UnknownPlatformException extends DecodesException
{
	public UnknownPlatformException(String msg)
	{
		super(msg);
	}
}
