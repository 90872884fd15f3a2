package com.pelrifen.lrgs.dcpcom;

import ilex.util.FileUtil;
import ilex.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import lrgs.common.DapsFailureCode;
import lrgs.common.DcpAddress;
import lrgs.common.DcpMsg;

/**
* Reads any input available from the device and saves it as a message; doesn't write anything.
*/
public class ReadOnlyProtocol
    implements SessionProtocol
{
    public static final String module = "ReadOnlyProtocol";
    private String login;
    private String password;
    /**
     * In seconds. -1, or any value of 0 or less, means copying runs with no time limit.
     */
    private int timeout = -1;
    ByteArrayOutputStream baos = null;

    public ReadOnlyProtocol()
    {
        baos = new ByteArrayOutputStream();
    }

    /* (non-Javadoc)
     * @see com.pelrifen.lrgs.dcpcom.SessionProtocol#doSession(com.pelrifen.lrgs.dcpcom.PlatformSession)
     */
    @Override
    public void doSession(PlatformSession session)
        throws ProtocolFailure, DeviceFailure
    {
        Device device = session.getDevice();
        PlatformSessionConfig platconfig = session.getPlatformSessionConfig();
        // On a parse failure, session.failure reports it and the previous value stays.
        String timeout = platconfig.getProperty("timeout");
        // convert string timeout to int timeout
        if (timeout != null)
        {
            try
            {
                this.timeout = Integer.parseInt(timeout);
            }
            catch (NumberFormatException e)
            {
                session.failure("Unable to Parse timeout make sure it is an positive integer ");
            }
        }
        Logger.instance().debug1("ReadOnlyProtocol starting");
        Date msgStart = new Date();
        InputStream thein = device.getInputStream();
        device.getOutputStream();
        byte[] rval = null;
        try
        {
            // Lines read here are echoed to standard output and added to the saved message.
            String eol = platconfig.getProperty("eol");
            // if there is an eol then echo the incoming data one line at a time
            if (eol != null)
            {
                int datasize = 1024;
                try
                {
                    String bufferSize = platconfig.getProperty("datasize");
                    if (bufferSize != null)
                    {
                        // A datasize that cannot be parsed logs a warning and keeps 1024.
                        datasize = Integer.parseInt(bufferSize);
                    }
                }
                catch (NumberFormatException e)
                {
                    Logger.instance().warning("Unable to Parse datasize make sure it is an positive integer");
                }

                char[] data = new char[datasize];
                String line = null;

                BufferedReader thereader = new BufferedReader(new InputStreamReader(thein, "UTF-8"));
                // read a line of data from the input stream
                while ((line = thereader.readLine()) != null)
                {
                    System.out.println("line is");
                    System.out.println(line);
                    baos.write((line + "\n").getBytes("UTF-8"));
                }

            }
            if (this.timeout > 0)
            {
                // The config gives seconds and FileUtil takes milliseconds, so 30 becomes 30000.
                FileUtil.copyStream(thein, baos, this.timeout * 1000);
            }
            else
            {
                FileUtil.copyStream(thein, baos);
            }
        }
        catch (IOException e)
        {
            throw new DeviceFailure("IOException while reading data: " + e);
        }
        // Zero bytes read still produces and saves a message, with an empty body.
        rval = baos.toByteArray();
        Logger.instance().debug1("ReadOnlyProtocol done " + rval.length + " bytes read.");
        
        // Now build a data message and hand it to the session manager
        Date msgStop = new Date();
        DcpMsg msg = new DcpMsg();
        msg.setFlagbits(0x3045);
        // Transmit time is set equal to local receive time.
        msg.setLocalReceiveTime(new Date());
        // Carrier start and stop bracket the whole read, from before reading began to after it
        // ended.
        msg.setCarrierStart(msgStart);
        msg.setCarrierStop(msgStop);
        msg.setXmitTime(msg.getLocalReceiveTime());
        // The platform's medium id is used as the DCP address.
        msg.setDcpAddress(new DcpAddress(platconfig.getPlatformRef().getMediumId()));
        msg.setFailureCode('G');
        // Message Body
        msg.set(rval, rval.length);
        
        // Save the message received
        session.getSessionManager().saveMsg(msg);
        
        // Every session that reaches this point is recorded as good quality, matching failure code
        // 'G' above.
        session.getPlatformSessionConfig().addFailureCode(lrgs.common.DapsFailureCode.GOOD_QUAL);
    }

    /* (non-Javadoc)
     * @see com.pelrifen.lrgs.dcpcom.SessionProtocol#getName()
     */
    @Override
    public String getName()
    {
        return "ReadOnlyProtocol";
    }
}
