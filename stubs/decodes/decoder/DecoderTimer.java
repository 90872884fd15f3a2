/* Part of the stand-in for OpenDCS decodes.decoder: the time base returned by DecodedMessage.getTimer(), written from this project's callers. */
package decodes.decoder;

import java.util.Date;

/** The time base of a decoded message: the time its raw message was sent. */
public class DecoderTimer
{
	private Date time;

	public DecoderTimer(Date time)
	{
		this.time = time;
	}

	public Date getTime()
	{
		return time;
	}
}
