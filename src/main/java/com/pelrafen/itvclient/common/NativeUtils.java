package com.pelrafen.itvclient.common;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Ints and shorts are little-endian. Strings are windows-1251 bytes.
 */
public final class NativeUtils {

	public final static short MFC_OBJ_DELIM = -1;


	/**
	 * Stops without error at end of stream, leaving the rest of the range unfilled.
	 */
	public final static void readBigBuf(InputStream is, byte[] b, int offset, int count) throws IOException {
		int total = 0;
		while (total != count) {
			int i = is.read(b, offset + total, count - total);
			if (i <= 0) break;
			total += i;
		}
	}

	/**
	 * A negative length gives null and 0 gives an empty string. Any shortfall throws EOFException.
	 */
	public final static String readString(InputStream is, int length)throws IOException {
		if (length < 0)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 4096));
		for (;length > 0; --length) {
			int b = is.read();
			if (b < 0)
				throw new EOFException();
			bos.write(b);
		}
		bos.flush();
		String s = new String(bos.toByteArray(), Charset.availableCharsets().get("windows-1251"));
		bos.close();
		return s;
	}

	public static short readShort(InputStream is) throws IOException {
		int ch1 = is.read();
		int ch2 = is.read();
		// Low byte first: bytes 0x34 0x12 give 0x1234.
		return (short)((ch2 << 8) | ch1);
	}

	public final static void writeShort(OutputStream os, short v) throws IOException {
		os.write(v);
		os.write((v >>> 8));
	}

	public final static int readInt(InputStream is) throws IOException {
		int ch1 = is.read();
		int ch2 = is.read();
		int ch3 = is.read();
		int ch4 = is.read();

		// Bytes 01 00 00 00 give 1.
		return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
	}

	public final static void writeInt(OutputStream os, int v) throws IOException {
		os.write(v);
		os.write((v >>> 8));
		os.write((v >>> 16));
		os.write((v >>> 24));
	}

	public final static boolean readBoolean(InputStream is) throws IOException {
		return readInt(is) != 0;
	}

	/**
	 * Space: 1<=l<255 (1 byte for length) 255<=l<65535 (3 bytes for length, marker 255) l>=65535 (7 bytes for length, markers 255 and 65535)
	 * l counts the windows-1251 bytes that readString decodes.
	 **/
	public final static void writeMFCString(OutputStream os, String s) throws IOException {
		byte[] b = s.getBytes(Charset.forName("windows-1251"));
		int l = b.length;
		// A 300-byte string is written as FF, 2C 01, then the bytes.
		if (l >= 255) {
			os.write(255);
			// 65535 cannot use the short form because 0xFFFF is read back as -1, the long-form
			// marker.
			if (l >= 65535) {
				writeShort(os, MFC_OBJ_DELIM);
				writeInt(os, l);
				os.write(b);
			} else {
				writeShort(os, (short) l);
				os.write(b);
			}

		} else {
			if (l > 0) {
				os.write(l);
				os.write(b);
			} else {
				os.write(0);
			}
		}
	}
	public final static String readMFCString(InputStream is) throws IOException {
		int l = is.read();
		if (l == 255) {
			l = readShort(is);
			if (l == MFC_OBJ_DELIM) {
				l = readInt(is);
			} else {
				if (l < 0) {
					// readShort sign-extends lengths from 32768 to 65534, so the mask restores
					// them; 40000 reads as -25536 and maps back to 40000.
					l = l & 0xffff;
				}
			}
		}
		return readString(is, l);
	}

	/**
	 * Same marker scheme as strings without the leading byte: 3 is written as 03 00, and 70000 as
	 * FF FF followed by a 4-byte int.
	 */
	public final static void writeMFCElementsCount(OutputStream os, int l) throws IOException {
		if (l >= 65535) {
			os.write(255);
			os.write(255);
			writeInt(os, l);
		} else {
			writeShort(os, (short) l);
		}
	}

	public final static int readMFCElementsCount(InputStream is) throws IOException {
		int i = readShort(is);
		if (i == MFC_OBJ_DELIM) {
			i = readInt(is);
		}
		return i;
	}

}
