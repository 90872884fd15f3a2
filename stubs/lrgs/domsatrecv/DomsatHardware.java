/* Stand-in for OpenDCS lrgs.domsatrecv.DomsatHardware: written from this project's callers. */
package lrgs.domsatrecv;

/** A DOMSAT receiver card. */
public interface DomsatHardware
{
	/** @return 0 when the card is ready, else an error number (see getErrorMsg). */
	int init();

	String getErrorMsg();

	boolean setEnabled(boolean enabled);

	/**
	 * Copies the next frame into buf.
	 * @return its length, -3 when no frame is waiting, -2 on a hardware error, -1 on a bad frame
	 */
	int getPacket(byte[] buf);

	void shutdown();
}
