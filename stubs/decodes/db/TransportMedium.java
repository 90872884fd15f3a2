/* Stand-in for OpenDCS decodes.db.TransportMedium: written from this project's callers. */
package decodes.db;

/** How a platform's messages arrive: a medium type (e.g. goes, iridium, data-logger) and an id. */
public class TransportMedium
{
	private Platform platform;
	private String mediumType;
	private String mediumId;
	public int channelNum = -1;
	public String scriptName;
	public int timeAdjustment = 0;
	public String timeZone;

	public TransportMedium(Platform platform, String mediumType, String mediumId)
	{
		this.platform = platform;
		this.mediumType = mediumType;
		this.mediumId = mediumId;
	}

	public Platform getPlatform() { return platform; }
	public String getMediumType() { return mediumType; }
	public String getMediumId() { return mediumId; }

	@Override
	public String toString()
	{
		return mediumType + ":" + mediumId;
	}
}
