/* Stand-in for OpenDCS lrgs.domsatrecv.DomsatSangoma (a device): written from this project's callers. */
package lrgs.domsatrecv;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import lrgs.lrgsmain.LrgsConfig;

/**
 * The DOMSAT card, read from its device file (lrgs.conf domsatDevice, default
 * $LRGSHOME/domsat.dev; a fifo or a plain file). The device delivers frames as a 2-byte
 * big-endian length followed by the frame. A reader thread queues the frames; a fifo is opened
 * again when its writer closes it, a plain file is read once.
 */
public class DomsatSangoma
	implements DomsatHardware
{
	private File device;
	private String errorMsg = "";
	private volatile boolean enabled = false;
	private volatile boolean shutdown = false;
	private LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>(1000);
	private Thread reader = null;

	public DomsatSangoma()
	{
		device = new File(EnvExpander.expand(LrgsConfig.instance().domsatDevice));
	}

	public int init()
	{
		if (!device.exists())
		{
			errorMsg = "No DOMSAT device '" + device.getPath() + "'";
			return -1;
		}
		reader = new Thread("DomsatSangoma")
		{
			public void run()
			{
				readDevice();
			}
		};
		reader.setDaemon(true);
		reader.start();
		return 0;
	}

	private void readDevice()
	{
		while (!shutdown)
		{
			try (DataInputStream in = new DataInputStream(new FileInputStream(device)))
			{
				while (!shutdown)
				{
					int len = in.readUnsignedShort();
					byte[] f = new byte[len];
					in.readFully(f);
					if (enabled)
						frames.offer(f);
				}
			}
			catch(EOFException ex)
			{
				// A plain file is read once; a fifo is opened again for the next writer.
				if (device.isFile())
					return;
				try { Thread.sleep(100L); } catch(InterruptedException iex) {}
			}
			catch(IOException ex)
			{
				errorMsg = "Cannot read DOMSAT device '" + device.getPath() + "': " + ex;
				Logger.instance().warning(errorMsg);
				try { Thread.sleep(1000L); } catch(InterruptedException iex) {}
			}
		}
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public boolean setEnabled(boolean en)
	{
		enabled = en;
		if (!en)
			frames.clear();
		return true;
	}

	public int getPacket(byte[] buf)
	{
		byte[] f = frames.poll();
		if (f == null)
			return -3;
		if (f.length > buf.length)
		{
			errorMsg = "Frame of " + f.length + " bytes exceeds buffer of " + buf.length;
			return -1;
		}
		System.arraycopy(f, 0, buf, 0, f.length);
		return f.length;
	}

	public void shutdown()
	{
		shutdown = true;
		enabled = false;
	}
}
