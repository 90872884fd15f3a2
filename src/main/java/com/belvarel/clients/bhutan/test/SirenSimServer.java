package com.belvarel.clients.bhutan.test;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;

import java.io.IOException;
import java.net.Socket;

/**
 * A Simple test server to simulate the siren control device. It:
 * <ul>
 *   <li>parses an incoming message.</li>
 *   <li>Checks for Echo messages</li>
 *   <li>If not, sets the siren to the desired state</li>
 *   <li>Then sends an upload message back with the new state.
 * </ul>
 */
class SirenSimServer extends BasicServer
{
	/**
	 * Shared by every connection thread, so siren state persists from one connection to the next.
	 */
	SirenSim sirenSim = null;

	public SirenSimServer(SirenSim sirenSim)
		throws IllegalArgumentException, IOException
	{
		// Listens on fixed TCP port 10801.
		super(10801);
		this.sirenSim = sirenSim;
	}

    @Override
    protected BasicSvrThread newSvrThread(Socket socket) throws IOException
    {
        // One thread per accepted socket, all handed the same SirenSim.
        return new SirenSimSvrThread(this, socket, sirenSim);
    }
}
