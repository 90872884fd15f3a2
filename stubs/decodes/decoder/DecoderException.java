/* Part of the stand-in for OpenDCS decodes.decoder: the exception of a message that cannot be decoded, written from this project's callers. */
package decodes.decoder;

import decodes.util.DecodesException;

/** A raw message could not be decoded. */
public class DecoderException extends DecodesException
{
	public DecoderException(String msg)
	{
		super(msg);
	}
}
