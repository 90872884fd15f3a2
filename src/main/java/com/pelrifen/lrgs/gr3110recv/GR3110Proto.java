/*
 * Decodes a GR3110 receiver byte stream one byte at a time with a state machine: each packet is
 * SOH, a printable sequence character, a slot digit 0 to 9, a type letter, a count character, that
 * many data bytes, ETX and a checksum character. A packet that passes the checksum is filed into
 * the buffer of its slot by type: 'S' sets start data and time, 'D' appends message data, 'E'
 * appends end data and triggers assembly, and 'R' clears every slot. Assembly builds a text DCS
 * header from the slot's start data, start time and end data, appends the optionally
 * parity-stripped data, and hands the resulting DcpMsg to the parent receiver. All decoding state
 * lives in fields, so bytes from a single stream must be fed in arrival order.
 */
package com.pelrifen.lrgs.gr3110recv;

import ilex.util.ByteUtil;
import ilex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lrgs.common.DcpAddress;
import lrgs.common.DcpMsg;

/** Class to implement the GR3110 protocol. Converts the bytes to messages. */
class GR3110Proto
{
    /**
     * States follow the field order of a packet; processByte never moves into EXPECT_8 or
     * EXPECT_9.
     */
    enum ProtoState
    {
        EXPECT_SOH,
        EXPECT_PSN,
        EXPECT_SLOT,
        EXPECT_TYPE,
        EXPECT_DCNT,
        EXPECT_DATA,
        EXPECT_ETX,
        EXPECT_CHECKSUM,
        EXPECT_8, EXPECT_9
    }


    public static final String module = "GR3110Proto";
    /**
     * Running sum of the sequence, slot, type, count and data bytes, masked to 8 bits; SOH and ETX
     * are not included.
     */
    private int checksum;
    private char packetType;
    private int dataCount;
    private int currentSlot;
    private Date packetStartTime = null;
    /**
     * Matches the ten slot digits '0' to '9', so a slot that passes validation always indexes the
     * array in range.
     */
    private static final int NUMSLOTS = 10;
    private GR3110Buffer[] slotBuffer;
    private ProtoState state;
    /**
     * Single character placed in each header after the modifier suffix; it is public and can also
     * be changed through setSatelliteCode.
     */
    public char satelliteCode = 'M';
    private String srcCode = "GR";
    private boolean parityStrip = true;

    private GR3110Recv parent;
    private ByteArrayOutputStream curPacket;
    /**
     * Two-digit year, day of year, then hour, minute and second, all in UTC, for example 11
     * characters per header timestamp.
     */
    SimpleDateFormat hdrDateFmt;

    public GR3110Proto(GR3110Recv parent)
    {
        this.parent = parent;
        curPacket = new ByteArrayOutputStream();
        hdrDateFmt = new SimpleDateFormat("yyDDDHHmmss");
        hdrDateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Allocates fresh slot buffers; reset() instead clears the existing ones, which is what an
        // 'R' packet uses.
        init();
    }

    public void init()
    {
        slotBuffer = new GR3110Buffer[NUMSLOTS];
        for (int i = 0; i < NUMSLOTS; i++)
            slotBuffer[i] = new GR3110Buffer();
        state = ProtoState.EXPECT_SOH;
    }

    void reset()
    {
        for (int i = 0; i < NUMSLOTS; i++)
            slotBuffer[i].clear();
        state = ProtoState.EXPECT_SOH;
    }

    private void add2checksum(int b)
    {
        checksum += b;
        checksum = checksum & 0xff; // keep only the lower 8 bits.
    }

    public void processByte(int b)
    {
        switch (state)
        {
        case EXPECT_SOH:
            if (b == 1) // start of header
            {
                // The start time is taken from the local clock when SOH arrives, so an 'S'
                // packet's start time is its reception time.
                packetStartTime = new Date();
                checksum = 0;
                state = ProtoState.EXPECT_PSN;
            }
            break;
        case EXPECT_PSN:
            // Packet sequence number must be in printable range (32-126)
            if (32 <= b && b <= 126)
            {
                add2checksum(b);
                state = ProtoState.EXPECT_SLOT;
            }
            else
            {
                warning("Non-printable packet sequence number " + b
                    + " -- packet ignored.");
                state = ProtoState.EXPECT_SOH;
            }
            break;
        case EXPECT_SLOT:
            // Computed before the range check so the warning can show the offending value, for
            // example 'A' (65) gives 17.
            currentSlot = b - '0';
            if ('0' <= b && b <= '9')
            {
                add2checksum(b);
                state = ProtoState.EXPECT_TYPE;
            }
            else
            {
                warning("Bad slot number " + currentSlot + ", must be 0...9"
                    + " -- packet ignored.");
                state = ProtoState.EXPECT_SOH;
            }
            break;
        case EXPECT_TYPE:
            packetType = (char) b;
            switch (packetType)
            {
            case 'S':
            case 'D':
            case 'E':
            case 'R':
                add2checksum(b);
                state = ProtoState.EXPECT_DCNT;
                break;
            default:
                warning("Unrecognized packet type " + b + "(" + "'" + packetType + "')");
                state = ProtoState.EXPECT_SOH;
            }
            break;
        case EXPECT_DCNT:
            // The count is offset by 32 so it travels as a printable character: a space means 0
            // data bytes, '!' means 1, and '~' (126) means 94.
            dataCount = b - 32;
            if (32 <= b && b <= 126)
            {
                add2checksum(b);
                curPacket.reset();
                state = ProtoState.EXPECT_DATA;
            }
            else
            {
                warning("Data count out of range: " + dataCount + " -- packet ignored.");
                state = ProtoState.EXPECT_SOH;
            }
            break;
        case EXPECT_DATA:
            // The state stays EXPECT_DATA while bytes are collected; once the count reaches zero,
            // the next byte falls through and is tested as the ETX. With a count of 0, the first
            // byte after the count is tested as ETX directly.
            if (dataCount > 0)
            {
                add2checksum(b);
                curPacket.write(b);
                dataCount--;
                break;
            }
            //else fall through to expect-etx
        case EXPECT_ETX:
            if (b == 3)
                state = ProtoState.EXPECT_CHECKSUM;
            else
            {
                warning("Didn't get ETX at end of packet -- packet ignored.");
                state = ProtoState.EXPECT_SOH;
            }
            break;
        case EXPECT_CHECKSUM:
            // packet ends with checksum.
            int csdig1 = checksum + ((checksum & 0xc0) / 64);
            csdig1 = 32 + (csdig1 & 0x3f);
            if (b == csdig1)
                processPacket();
            else
                warning("Failed checksum -- packet ignored.");
            // Whether the packet was accepted or not, decoding restarts by waiting for the next
            // SOH.
            state = ProtoState.EXPECT_SOH;
            break;
        default:
            warning("Unknown state " + state.toString() + " -- will reset.");
            state = ProtoState.EXPECT_SOH;
            break;
        }
    }

    private void processPacket()
    {
        try
        {
            switch (this.packetType)
            {
            case 'S':
                // start() only replaces the time and start bytes; data and end bytes already in
                // the slot are kept.
                slotBuffer[currentSlot].start(this.packetStartTime, curPacket.toByteArray());
                break;
            case 'D':
                slotBuffer[currentSlot].dataBuf.write(curPacket.toByteArray());
                break;
            case 'E':
                slotBuffer[currentSlot].endBuf.write(curPacket.toByteArray());
                // The end bytes are appended before assembly, so an 'E' packet supplies the header
                // fields that processMessage reads from the end data.
                processMessage(currentSlot);
                // Note: Will reset buffer if message is complete.
                break;
            case 'R': // Reset all buffers.
                // After the slots are cleared, control falls into default, and processByte then
                // sets the state back to EXPECT_SOH anyway.
                reset();
            default:
                break;
            }
        }
        catch (IOException ex)
        {
            warning("Error writing to slot buffer[" + currentSlot + "': " + ex);
            // Only the slot being written is discarded; the other slots keep their partial
            // messages.
            slotBuffer[currentSlot].clear();
        }
    }

    /** Process and de-parity the data in the slot containing a finished message. */
    private void processMessage(int slot)
    {
        GR3110Buffer sb = slotBuffer[slot];
        // At least four start bytes are required because the DCP address is read as a big-endian
        // 4-byte integer from offset 0.
        if (sb.startData == null || sb.startData.length < 4)
        {
            warning("End without Start -- Ignoring partial message.");
            return;
        }

        // Format the DCS Header.
        int ofs = 0;
        DcpAddress dcpAddr = new DcpAddress(
            ByteUtil.getInt4_BigEndian(sb.startData, ofs));
        StringBuilder sbRecBuf = new StringBuilder();
        sbRecBuf.append(dcpAddr.toString());

        try
        {
            // format throws if the slot has no start time, which ends assembly for this message.
            sbRecBuf.append(hdrDateFmt.format(sb.getStartTime()));
        }
        catch(Exception e)
        {
            warning("Missing or bad start time: " + e + " -- message ignored.");
            return;
        }
        sbRecBuf.append('G');

        byte[] endData = sb.getEndData();
        if (endData == null || endData.length < 6)
        {
            warning("Invalid end-data length=" + (endData==null?"null":""+endData.length)
                + " -- message ignored.");
            return;
        }
        // The first six end-data bytes go into the header as they are; fewer than six ends
        // assembly above.
        sbRecBuf.append(new String(endData, 0, 6));

        String modSuffix = "000";
        // For example, end data ending in "1A3" yields the suffix "103", and end data of only six
        // to eight bytes yields "000".
        if (endData.length >= 9) // take the next 3 end-data chars, non-digits become '0'
        {
            StringBuilder msb = new StringBuilder();
            msb.append(new String(endData, 6, 3));
            for(int i = 0; i<3; i++)
                if (!Character.isDigit(msb.charAt(i)))
                    msb.setCharAt(i, '0');
            modSuffix = msb.toString();
        }
        sbRecBuf.append(modSuffix);
        sbRecBuf.append(satelliteCode);
        sbRecBuf.append(srcCode);

        // Get the message data into same array as format header.
        byte[] dataBytes = sb.getDataBytes();
        if (dataBytes == null || dataBytes.length == 0)
        {
            warning("Invalid or zero-length data-bytes -- message ignored.");
            return;
        }

        // Convert the data count to 5 digits
        int day = dataBytes.length;
        sbRecBuf.append((char)(48 + (day / 10000)));
        day = dataBytes.length % 10000;
        sbRecBuf.append((char)(48 + (day / 1000)));
        day = dataBytes.length % 1000;
        sbRecBuf.append((char)(48 + (day / 100)));
        day = dataBytes.length % 100;
        sbRecBuf.append((char)(48 + (day / 10)));
        day = dataBytes.length % 10;
        sbRecBuf.append((char)(48 + day));

        info("New msg header '" + sbRecBuf.toString());

        if (parityStrip)
        {
            int countParity = 0;
            for(int i=0; i<dataBytes.length; i++)
            {
                if ((dataBytes[i] & 0x80) != 0)
                    countParity++;
                // Clears the high bit of every byte after counting how many had it set; the count
                // is only logged at debug level.
                dataBytes[i] = (byte) (dataBytes[i] & 0x7f);
            }
            debug1("# chars with parity set = " + countParity + " out of " + dataBytes.length);
        }

        // Combine the formatted header with the message data.
        sbRecBuf.append(new String(dataBytes));

        // The whole record (header followed by data) becomes the message bytes, and the length
        // passed is the full array length.
        byte[] msgCopy = sbRecBuf.toString().getBytes();
        DcpMsg msg = new DcpMsg(msgCopy, msgCopy.length);
        msg.setBaud(100);
        msg.flagbits = 1053;
        // Carrier start comes from the 'S' packet's reception time, and carrier stop is the time
        // the message is assembled.
        msg.setCarrierStart(sb.getStartTime());
        msg.setCarrierStop(new Date());

        parent.processMessage(msg);
        // The slot is cleared only after a successful handoff; each early return above leaves the
        // slot's contents in place.
        sb.clear();
    }

    private void warning(String msg)
    {
        Logger.instance().warning(module + " " + msg);
        // When the parent has a capture stream, the warning is also written there between
        // newlines, and any write error is ignored.
        if (parent.captureOS != null)
        {
            msg = "\n" + msg + "\n";
            try { parent.captureOS.write(msg.getBytes()); }
            catch(Exception ex) {}
        }
    }

    private void info(String msg)
    {
        Logger.instance().info(module + " " + msg);
    }

    private void debug1(String msg)
    {
        Logger.instance().debug1(module + " " + msg);
    }


    public void setSrcCode(String srcCode)
    {
        this.srcCode = srcCode;
    }

    public void setParityStrip(boolean parityStrip)
    {
        this.parityStrip = parityStrip;
    }

    public void setSatelliteCode(char satelliteCode)
    {
        this.satelliteCode = satelliteCode;
    }

}
