/*
 * Serves one UI client: each serviceClient call reads one command line and answers it on the
 * buffered socket writer. "status" gets an empty line. "events" streams log messages from this
 * client's own cursor into the shared QueueLogger, followed by an empty line. The connection is
 * dropped when the stream ends or an IOException occurs.
 */
package com.pelrifen.dcstool.exec;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.IndexRangeException;
import ilex.util.Logger;
import ilex.util.QueueLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class UISvrThread
        extends BasicSvrThread {
    QueueLogger eventQueue;
    BufferedReader input;
    BufferedWriter output;
    /**
     * Queue index of the next message to send to this client; sendQueuedEvents moves it forward.
     */
    int eventIndex;

    UISvrThread(BasicServer server, Socket socket, QueueLogger queuelogger)
            throws IOException {
        super(server, socket);
        eventQueue = queuelogger;
        input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        output = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        // Starts 100 messages back so a new client sees recent history: a next index of 250 gives
        // 150, and 40 gives -60, which is clamped to 0.
        eventIndex = queuelogger.getNextIdx() - 100;
        if (eventIndex < 0)
            eventIndex = 0;
    }

    /**
     * A null from readLine means the client closed its side.
     */
    protected void serviceClient() {
        try {
            String line = input.readLine();
            if (line == null) {
                Logger.instance().log(Logger.E_INFORMATION, "User Interface Socket from " + getClientName() + " has disconnected.");
                disconnect();
            } else {
                processLine(line);
            }
        } catch (IOException ex) {
            Logger.instance().log(Logger.E_INFORMATION, "IO Error on User Interface Socket from " + getClientName() + " -- disconnecting");
            disconnect();
        }
    }

    private void processLine(String line)
            throws IOException {
        // An empty or all-whitespace line has no tokens and returns without any reply or flush.
        line = line.trim();
        StringTokenizer tok = new StringTokenizer(line);
        if (tok.countTokens() == 0)
            return;
        // The keyword is matched case-insensitively, and any tokens after it are ignored.
        String keyword = tok.nextToken();
        if (keyword.equalsIgnoreCase("status")) {
            output.newLine();
        } else if (keyword.equalsIgnoreCase("events")) {
            try {
                sendQueuedEvents(eventQueue);
            } catch (IndexRangeException ex) {
                // Requested index is no longer in the queue; restart from the oldest event
                eventIndex = eventQueue.getStartIdx();
                try {
                    // If the oldest index is also out of range, the exception is dropped and the
                    // client gets only the closing empty line.
                    sendQueuedEvents(eventQueue);
                } catch (IndexRangeException ex2) {
                }
            }
            // The empty line marks the end of the reply, so the client knows the batch is
            // complete.
            output.newLine();
        } else {
            Logger.instance().warning("Unrecognized keyword '" + keyword + "' -- command ignored.");
        }
        // The writer is buffered, so nothing reaches the client until this flush.
        output.flush();
    }

    private void sendQueuedEvents(QueueLogger queue)
            throws IndexRangeException, IOException {
        // Stops when getMsg returns null. Because each sent message increments eventIndex, the
        // next "events" command resumes after the last message sent.
        while (true) {
            String msg = queue.getMsg(eventIndex);
            if (msg == null)
                break;
            output.write(msg);
            output.newLine();
            eventIndex++;
        }
    }

    /**
     * Collects trimmed lines up to an empty line, ending each with '\n'; the lines "a", " b ", ""
     * give the bytes of "a\nb\n". End of stream before the empty line throws IOException.
     */
    private byte[] captureToBlankLine()
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String line;
        byte nl[] = {(byte) '\n'};
        while ((line = input.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0)
                break;
            baos.write(line.getBytes());
            baos.write(nl);
        }
        if (line == null)
            throw new IOException("Socket closed by UI Client.");
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Forwards the text to the shared Logger at info level.
     */
    private void info(String msg) {
        Logger.instance().info(msg);
    }
}
