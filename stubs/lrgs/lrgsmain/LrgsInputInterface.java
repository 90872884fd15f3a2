/* Stand-in for OpenDCS lrgs.lrgsmain.LrgsInputInterface: written from this project's callers. */
package lrgs.lrgsmain;

/**
 * An input module of the LRGS server. LrgsMain gives each added input a slot, then calls
 * initLrgsInput and enableLrgsInput(true), and shutdownLrgsInput when the server stops.
 */
public interface LrgsInputInterface
{
	void initLrgsInput() throws LrgsInputException;

	void shutdownLrgsInput();

	void enableLrgsInput(boolean enabled);

	String getBER();

	String getGroup();

	String getInputName();

	String getStatus();

	int getStatusCode();

	int getType();

	int getSlot();

	void setSlot(int slot);

	int getDataSourceId();

	boolean hasBER();

	boolean hasSequenceNums();

	boolean getsAPRMessages();
}
