package com.pelrifen.lrgs.gr3110recv;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/** Buffer space per slot. */
class GR3110Buffer
{
    byte[] startData;
    private Date startTime;
    /**
     * These are initial capacities only; both streams grow as needed.
     */
    ByteArrayOutputStream dataBuf = new ByteArrayOutputStream(8836);
    ByteArrayOutputStream endBuf = new ByteArrayOutputStream(20);

    public GR3110Buffer()
    {
        clear();
    }

    /**
     * A null startData marks the slot as having no start packet. startTime is left as it was, so
     * callers test startData first.
     */
    public void clear()
    {
        this.startData = null;
        dataBuf.reset();
        endBuf.reset();
    }

    public void start(Date startTime, byte[] startData)
    {
        this.startTime = startTime;
        this.startData = startData;
    }

    /** @return start time or null if not set */
    public Date getStartTime()
    {
        return startTime;
    }

    /** @return end data bytes, empty if none received */
    public byte[] getEndData()
    {
        return endBuf.toByteArray();
    }

    /** @return data-bytes, empty if none received */
    public byte[] getDataBytes()
    {
        return dataBuf.toByteArray();
    }

}
