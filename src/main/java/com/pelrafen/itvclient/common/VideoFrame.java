/*
 * Decodes one video frame message. Header fields are read in a fixed order and the timestamp is
 * loaded into calendar. The pixel payload is copied into a buffer kept across reads, followed by
 * subtitles for version 2. write sends nothing, so the object only travels inward, and toString
 * lists the header fields but not the payload bytes.
 */
package com.pelrafen.itvclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import timber.log.Timber;

public class VideoFrame extends CObject {

    /**
     * Read step and cap on a new buffer: 1 MiB.
     */
    private static final int READ_CHUNK_SIZE = 1 << 20;

    public String slaveId;
    public int chan;
    public String fileId;
    public int delay;
    public int sequenceNumber;
    public int fileTotalCount;
    public boolean color;
    public int width;
    public int height;
    public int format;
    public int dataSize;
    public byte[] data;
    public String subtitles;

    DateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm:ss SSS");
    public GregorianCalendar calendar = new GregorianCalendar();

    @Override
    public String getName() {
        return "VideoFrame";
    }

    @Override
    public short getVersion() {
        return 2;
    }

    @Override
    public void read(InputStream in, int version) throws IOException {
        slaveId = NativeUtils.readMFCString(in);
        chan = NativeUtils.readInt(in);
        fileId = NativeUtils.readMFCString(in);
        // Java evaluates arguments left to right, so the six shorts are taken in order as year,
        // month, day, hour, minute and second. The month goes to Calendar as read, and Calendar
        // counts months from zero.
        calendar.set(
                NativeUtils.readShort(in),
                NativeUtils.readShort(in),
                NativeUtils.readShort(in),
                NativeUtils.readShort(in),
                NativeUtils.readShort(in),
                NativeUtils.readShort(in)
        );
        calendar.set(Calendar.MILLISECOND, NativeUtils.readInt(in));
        delay = NativeUtils.readInt(in);
        sequenceNumber = NativeUtils.readInt(in);
        fileTotalCount = NativeUtils.readInt(in);
        color = NativeUtils.readBoolean(in);
        width = NativeUtils.readInt(in);
        height = NativeUtils.readInt(in);
        format = NativeUtils.readInt(in);
        dataSize = NativeUtils.readInt(in);
        // The upper bound keeps dataSize + 1024 within int range for the buffer sizes below.
        if (dataSize < 0 || dataSize > Integer.MAX_VALUE - 1024) {
            throw new StreamCorruptedException("Invalid frame data size: " + dataSize);
        }
        // A buffer that is already large enough is reused, and data.length may exceed dataSize, so
        // dataSize marks the valid bytes. A new buffer starts at no more than 1 MiB + 1024 and
        // grows only as bytes arrive.
        if (data == null || data.length < dataSize) {
            data = new byte[Math.min(dataSize, READ_CHUNK_SIZE) + 1024];
            Timber.d("VF : " + data.length);
        }
        int offset = 0;
        while (offset < dataSize) {
            int chunk = Math.min(dataSize - offset, READ_CHUNK_SIZE);
            // Example with dataSize 3,000,000: the buffer starts at 1,049,600. The second chunk
            // ends at 2,097,152 and grows it to 2,099,200; the third ends at 3,000,000, and the
            // doubled size is capped at 3,001,024.
            if (offset + chunk > data.length) {
                long grown = Math.max((long) data.length * 2, (long) offset + chunk);
                data = Arrays.copyOf(data, (int) Math.min(grown, (long) dataSize + 1024));
            }
            NativeUtils.readBigBuf(in, data, offset, chunk);
            offset += chunk;
        }
        // Other versions leave subtitles as it was.
        if (version == 2) {
            subtitles = NativeUtils.readMFCString(in);
        }
    }

    @Override
    public void write(OutputStream out) throws IOException {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getName()).append(" : ")
                .append("slaveId<").append(slaveId).append(">,")
                .append("chan<").append(chan).append(">,")
                .append("fileId<").append(fileId).append(">,")
                .append("date<").append(df.format(calendar.getTime())).append(">,")
                .append("delay<").append(delay).append(">,")
                .append("sequenceNumber<").append(sequenceNumber).append(">,")
                .append("fileTotalCount<").append(fileTotalCount).append(">,")
                .append("color<").append(color).append(">,")
                .append("width<").append(width).append(">,")
                .append("height<").append(height).append(">,")
                .append("format<").append(format).append(">,")
                .append("dataSize<").append(dataSize).append(">,")
                .append("subtitles<").append(subtitles).append(">");
        return sb.toString();
    }

}
