package com.pelrafen.itvclient.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Wire layout after the header: six little-endian ints (chanel, pos, len, samplerate, leftright,
 * data length), then that many data bytes.
 */
public class AudioFrame extends CObject {
	public int chanel;
	public int pos;
	public int len;
	public int samplerate;
	public int leftright;
	public byte[] data;
	public int dataSize;
    @Override
	public String getName() {
		return "AudioFrame";
	}

	@Override
	public short getVersion() {
		return 1;
	}

	@Override
	public void read(InputStream is, int version) throws IOException {
        this.chanel = NativeUtils.readInt(is);
        this.pos = NativeUtils.readInt(is);
        this.len = NativeUtils.readInt(is);
        this.samplerate = NativeUtils.readInt(is);
        this.leftright = NativeUtils.readInt(is);
        int cl = NativeUtils.readInt(is);
		if (cl < 0) {
			throw new IOException("Invalid audio data length: " + cl);
		}
		// A reused array keeps its old length. data.length can then exceed the bytes just read,
		// and only the first cl bytes are new.
		if (data == null || data.length < cl) {
			data = readData(is, cl);
		} else if (cl > 0)
            NativeUtils.readBigBuf(is, data, 0, cl);
	}

	/**
	 * The buffer starts at no more than 64 KiB and doubles as bytes arrive, so a large declared
	 * length is not allocated up front. For count 200000 the sizes are 65536, 131072, 200000.
	 * Throws EOFException if the stream ends early.
	 */
	private static byte[] readData(InputStream is, int count) throws IOException {
		byte[] buf = new byte[Math.min(count, 65536)];
		int total = 0;
		while (total < count) {
			if (total == buf.length) {
				// long arithmetic keeps 2 * buf.length from overflowing int.
				buf = Arrays.copyOf(buf, (int) Math.min((long) count, 2L * buf.length));
			}
			int i = is.read(buf, total, buf.length - total);
			if (i <= 0) {
				throw new EOFException();
			}
			total += i;
		}
		return buf;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		super.write(os);
		NativeUtils.writeInt(os,chanel);
		NativeUtils.writeInt(os,pos);
		NativeUtils.writeInt(os,len);
		NativeUtils.writeInt(os,samplerate);
		NativeUtils.writeInt(os,leftright);
		if (data == null) {
			NativeUtils.writeInt(os,0);
		} else {
			NativeUtils.writeInt(os,data.length);
			os.write(data);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getName()).append(" : ");
		sb.append("chanel<").append(chanel).append(">,");
		sb.append("pos<").append(pos).append(">,");
		sb.append("len<").append(len).append(">,");
		sb.append("samplerate<").append(samplerate).append(">,");
		sb.append("leftright<").append(leftright).append(">,");
		sb.append("datalen<").append(data== null?0:data.length).append(">");
		return sb.toString();
	}
}
