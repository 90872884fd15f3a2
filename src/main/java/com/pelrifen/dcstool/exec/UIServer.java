/*
 * Listens on the scheduler UI port taken from DecodesSettings and hands each accepted socket to a
 * UISvrThread that shares the same QueueLogger. Connections that do not come from a loopback
 * address are logged and closed.
 */
package com.pelrifen.dcstool.exec;

import decodes.util.DecodesSettings;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.Logger;
import ilex.util.QueueLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class UIServer
        extends BasicServer {
    QueueLogger eventQueue;

    public UIServer(QueueLogger logger)
            throws IOException {
        super(DecodesSettings.instance().schedulerUiPort);
        eventQueue = logger;
    }

    protected BasicSvrThread newSvrThread(Socket socket) {
        InetAddress addr = socket.getInetAddress();
        // If the address passes but building the thread throws IOException, control falls through
        // to the rejection path below, so the socket is still closed.
        if (isOK(addr))
            try {
                return new UISvrThread(this, socket, eventQueue);
            } catch (IOException ex) {
                Logger.instance().warning("Error accepting connection from " + addr.toString() + " (disconnecting): " + ex);
            }
        Logger.instance().warning("Rejecting UI connection from " + addr.toString());
        try {
            socket.close();
        } catch (IOException ioexception) {
        }
        // A null result tells BasicServer that no thread was created for this socket.
        return null;
    }

    private boolean isOK(InetAddress addr) {
        // Only local connections are accepted; a null address is refused.
        return addr != null && addr.isLoopbackAddress();
    }
}
