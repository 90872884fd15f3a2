package com.pelrifen.lrgs.gr3110recv;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lrgs.archive.MsgArchive;
import lrgs.common.DcpMsg;
import lrgs.lrgsmain.JavaLrgsStatusProvider;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsInputException;
import lrgs.lrgsmain.LrgsInputInterface;
import lrgs.lrgsmain.LrgsMain;

/**
 * Reads DCP messages from a serial port that is connected to a GR3110 receiver.
 */
public class GR3110Recv extends Thread implements LrgsInputInterface {
    /**
     * Hardware failed initialization
     */
    public static final int EVT_HW_INIT_FAILED = 1;

    /**
     * Hardware cannot be enabled
     */
    public static final int EVT_HW_CANNOT_ENABLE = 2;

    /**
     * Hardware read failed
     */
    public static final int EVT_HW_READ_FAILED = 3;

    /**
     * Hardware delivered an illegal packet
     */
    public static final int EVT_HW_BAD_PACKET = 4;

    /**
     * Hardware timed out
     */
    public static final int EVT_HW_TIMEOUT = 5;

    /**
     * Configuration is re-read at most once per 10000 ms, that is every 10 seconds, both while
     * enabled and while disabled.
     */
    private static final long cfgCheckTime = 10000L;

    /**
     * Module name used in log messages.
     */
    public static final String module = "GR3110Recv";

    /**
     * Reference to the main object.
     */
    private LrgsMain lrgsMain;

    /**
     * Writing messages into the archive is through this reference.
     */
    private MsgArchive msgArchive;

    /**
     * Provides a place for user to view this status.
     */

    private JavaLrgsStatusProvider statusProvider;
    /**
     * Time of the last configuration read.
     */
    private long lastConfigRead;

    /**
     * True when this object has been shutdown, and the thread will terminate immediately.
     */
    private volatile boolean isShutdown;

    /**
     * Status format.
     */
    private int statusCode;
    /**
     * Text shown alongside statusCode; this class sets 1 Initializing, 2 Active, 3 Timeout, 4
     * Bad-Port or IO-Error, and 0 Disabled, Port-Change or Shutdown.
     */
    private String status;

    /**
     * The slot # to which this object is assigned.
     */
    private int slot;

    /**
     * True when this Java input is enabled.
     */
    public boolean isEnabled;

    /**
     * Sequence counter assigned to each message passed to processMessage.
     */
    private int msgSeqNum;

    private long lastCompleteMsgTime;

    /**
     * The data-source-id for this input.
     */
    private int dataSourceId;

    /**
     * Path of the file to which raw serial bytes are captured.
     */
    private String captureFile = null;

    /**
     * Output file for captures.
     */
    FileOutputStream captureOS = null;

    /**
     * name of com port to read data from.
     */
    private String serialPort = "/dev/ttyS0";

    /**
     * Stream opened to COM port.
     */
    private BufferedInputStream serialPortIS = null;

    /**
     * Protocol to decode bytes from serial port.
     */
    private GR3110Proto proto;

    /**
     * Used for computing timeout.
     */
    long lastDataRecvTime = 0;

    /**
     * This class is constructed with a reference to the LRGS main object, the archive object and the
     * status provider.
     */
    public GR3110Recv(LrgsMain lrgsMain, MsgArchive msgArchive, JavaLrgsStatusProvider statusProvider) {
        this.lrgsMain = lrgsMain;
        this.msgArchive = msgArchive;
        this.statusProvider = statusProvider;
        lastConfigRead = 0L;
        isShutdown = false;
        statusCode = 1;
        status = "Initializing";
        slot = -1;
        isEnabled = false;
        msgSeqNum = -1;
        lastCompleteMsgTime = 0L;
        Logger.instance().debug3("GR3110Recv created.");

        //Each input needs to know its data-source-id from the database.
        dataSourceId = lrgsMain.getDbThread().getDataSourceId("GR3110", "GR3110");

        // The protocol is created last and given this object, so it can call processMessage once
        // dataSourceId is set.
        proto = new GR3110Proto(this);
    }

    /**
     * The main thread runs forever while reading messages from the serial port. Waits while not enabled.
     */

    public void run() {
        int c;

        Logger.instance().info(module + " starting.");
        statusCode = 2;
        status = "Active";
        lastDataRecvTime = System.currentTimeMillis();
        long lastConfigCheck = 0L; // 0 forces a check at first.
        while (!isShutdown) {
            // Periodically check for configuration changes.
            // See if our configuration has changed.
            if (System.currentTimeMillis() - lastConfigCheck > cfgCheckTime) {
                // Because lastConfigCheck starts at 0, this runs before the first read, so an
                // enabled input opens its port here.
                checkConfig();
                lastConfigCheck = System.currentTimeMillis();
            }

            if (isEnabled) {
                // Taken before reading. If any byte arrives, lastDataRecvTime becomes later than
                // now, and the timeout test below cannot fire on this pass.
                long now = System.currentTimeMillis();
                // We're enabled. Try to read bytes. Block on this for now.
                while ((c = serialGetByte()) != -1) {
                    // On a write error the capture is dropped. The next checkConfig reopens it
                    // from the configured path, which starts the file over.
                    if (captureOS != null) {
                        try {
                            captureOS.write(c);
                        } catch (IOException ex) {
                            Logger.instance().warning("" + module + " Error writing to serial capture file '"
                                    + captureFile + "': " + ex);
                            try {
                                captureOS.close();
                            } catch (IOException iox) {
                            }
                            captureOS = null;
                            captureFile = null;
                        }
                    }
                    proto.processByte(c);
                    lastDataRecvTime = System.currentTimeMillis();
                    statusCode = 2;
                    status = "Active";
                }
                // Only an Active input can move to Timeout, so the warning is logged once per
                // stall. The limit is in seconds: a setting of 60 gives 60000 ms.
                if (statusCode == 2
                        && now - lastDataRecvTime > LrgsConfig.instance().getGR3110Timeout() * 1000L) {
                    statusCode = 3;
                    status = "Timeout";
                    Logger.instance().warning("" + module + ":" + EVT_HW_TIMEOUT + " No data in more than "
                            + LrgsConfig.instance().getGR3110Timeout() + " seconds.");
                }
                try {
                    sleep(50); // Hopefully this yields to other threads
                } catch (InterruptedException ex) {
                }
            } else // not enabled
            {
                try {
                    // While disabled, the loop polls once a second, so an enable in the
                    // configuration takes effect within about 10 seconds.
                    sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
        }
        // The port is closed by this thread after the loop ends. shutdownLrgsInput only sets the
        // flag.
        serialClose("Shutdown", 0);
    }

    private void checkConfig() {
        Logger.instance().debug3("" + module + " checkConfig");
        LrgsConfig cfg = LrgsConfig.instance();

        // Enable state is applied first so the serial-port step below sees the new isEnabled
        // value.
        if (isEnabled != cfg.getEnableGR3110Recv()) {
            do_enableLrgsInput(cfg.getEnableGR3110Recv());
        }
        String S = cfg.getGR3110CaptureFile();
        // The capture is closed when the setting is cleared or names a different path. It is
        // reopened below in the same call.
        if (captureOS != null && (S == null || !S.equals(captureFile))) {
            try {
                captureOS.close();
            } catch (Exception ex) {
            }
            captureOS = null;
            captureFile = null;
        }
        if (captureOS == null && S != null && S.length() > 0) {
            try {
                captureFile = S;
                Logger.instance().info("Opening serial capture file '" + captureFile + "'");
                // captureFile keeps the unexpanded path so it can be compared with the
                // configuration. The stream overwrites an existing file.
                captureOS = new FileOutputStream(EnvExpander.expand(captureFile));
            } catch (IOException ex) {
                Logger.instance()
                        .failure("" + module + " Cannot open serial-capture file '" + captureFile + "': " + ex);
                captureOS = null;
                captureFile = null;
            }
        }

        String s = cfg.getGR3110SerialPort();
        if (s == null || s.length() == 0) {
            s = "/dev/ttyS0";
        }
        // This also retries a port that failed to open or was closed by a read error, once per
        // configuration check while enabled.
        if (!s.equals(serialPort) || serialPortIS == null) {
            // Stream needs to be closed & re-opened.
            serialClose((isEnabled ? "Port-Change" : "Disabled"), 0);
            serialPort = s;
            if (isEnabled) {
                serialOpen();
            }
        }

        String src = cfg.getGR3110SrcCode();
        if (src == null || src.length() == 0) {
            src = "GR";
        }
        if (proto != null) {
            proto.setSrcCode(src);
        }

        proto.setParityStrip(cfg.getGR3110ParityStrip());
        String satIds = cfg.getGR3110SatelliteCode();
        if (satIds != null && satIds.length() > 0) {
            // Only the first character of the satellite code is used.
            proto.setSatelliteCode(satIds.charAt(0));
        }
    }

    /**
     * Open the COM Port for reading.
     */
    private synchronized void serialOpen() {
        if (serialPortIS != null) {
            try {
                serialPortIS.close();
            } catch (Exception ex) {
            }
            serialPortIS = null;
        }
        try {
            // The port is opened as a plain file stream; no line settings are made here.
            serialPortIS = new BufferedInputStream(new FileInputStream(serialPort));
            Logger.instance().info("" + module + " Opened serial port '" + serialPort + "'");
            statusCode = 2;
            status = "Active";
            // This restarts the timeout clock, so a newly opened port gets the full timeout before
            // it is reported.
            lastDataRecvTime = System.currentTimeMillis();
        } catch (IOException ex) {
            Logger.instance().failure("" + module + " Cannot open serial port '" + serialPort + "': " + ex);
            serialPortIS = null;
            statusCode = 4;
            status = "Bad-Port";
        }
        // The protocol is reset whether or not the open succeeded, so no partial message carries
        // over from an earlier stream.
        proto.reset();
    }

    /**
     * Close the COM Port.
     */
    private synchronized void serialClose(String reason, int statusCode) {
        try {
            if (serialPortIS != null) {
                serialPortIS.close();
                Logger.instance().info("" + module + " serial port closed, status=" + reason);
            }
        } catch (Exception ex) {
        }
        serialPortIS = null;
        // Bytes of a message that was being decoded are discarded with the stream.
        proto.reset();
        this.statusCode = statusCode;
        status = reason;
    }

    /**
     * Read the next byte from the serial port.
     *
     * @return the byte, or -1 on EOF, error, or when disabled or not open.
     */
    private synchronized int serialGetByte() {
        // This method is synchronized with serialOpen and serialClose, so the stream cannot be
        // replaced while a read is in progress.
        if (!isEnabled) {
            return -1;
        }
        if (serialPortIS == null) {
            return -1;
        }
        try {
            return serialPortIS.read(); // returns new byte or -1 on EOF
        } catch (IOException ex) {
            Logger.instance().warning("" + module + " IO error reading serial byte: " + ex);
            // After an IO error the stream is null, and the next checkConfig tries to reopen it.
            serialClose("IO-Error", 4);
            return -1;
        }
    }

    /**
     * This is a callback method from the protocol interpreter.
     *
     * @param msg
     */
    public void processMessage(DcpMsg msg) {
        msg.setDataSourceId(dataSourceId);
        // Each message is given the data source and the next sequence number before it is
        // archived.
        msg.setSequenceNum(msgSeqNum++);
        msgArchive.archiveMsg(msg, this);
    }

    /**
     * Set the slot # to which this object is assigned.
     */
    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Get the slot to which this object is assigned.
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Called once at initialization time to start this thread.
     */
    public void initLrgsInput() throws LrgsInputException {
        Logger.instance().debug1("" + module + " initLrgsInput()");
        // Starts the thread; reading happens in run().
        start();
    }

    /**
     * Called by LRGS main to notify this input module that it should stop. The thread terminates.
     */
    public void shutdownLrgsInput() {
        Logger.instance().info("" + module + " Shutting down.");
        isShutdown = true;
    }

    /**
     * Enables or disables this input interface.
     *
     * @param enabled true to cause this interface to begin processing data and delivering
     *        messages to the archive, false to stop.
     */
    public void do_enableLrgsInput(boolean enabled) {
        if (isEnabled && !enabled) {
            // The port is closed before the flag is cleared, and opened before it is set.
            // serialGetByte returns -1 whenever isEnabled is false.
            serialClose("Disabled", 0);
            isEnabled = false;
        } else if (!isEnabled && enabled) {
            serialOpen();
            isEnabled = true;
        }
    }

    /**
     * Does nothing; enabling follows the configuration.
     */
    public void enableLrgsInput(boolean enabled) {
    }

    /**
     * @return String containing current status information.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns data source ID associated with this interface.
     *
     * @return data source ID number.
     */
    public int getDataSourceId() {
        return dataSourceId;
    }

    /**
     * @return true, if sequence numbers are available from this input, false otherwise.
     */
    public boolean hasSequenceNums() {
        return true;
    }

    /**
     * @return string describing the source of this data, e.g. IP-address, filename.
     */
    public String getInputName() {
        return module;
    }

    /**
     * @return string describing the (archive) name of the associated group.
     */
    public String getGroup() {
        return null;
    }

    /**
     * Always false for now.
     */
    public boolean hasBER() {
        return false;
    }

    /**
     * Always an empty string for now.
     */
    public String getBER() {
        return "";
    }

    /**
     * Always returns 5.
     */
    public int getStatusCode() {
        // Returns the constant 5 rather than the statusCode field.
        return 5;
    }

    /**
     * Return an integer identifying the type of this input.
     * 
     * @return an integer identifying the type of this input. See IFTYPE_ defines in LrgsInputInterface.
     */
    public int getType() {
        return 11;
    }

    /**
     * Always false here.
     */
    public boolean getsAPRMessages() {
        return false;
    }

}
