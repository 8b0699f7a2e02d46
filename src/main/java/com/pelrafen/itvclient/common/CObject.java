package com.pelrafen.itvclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Header written before every object: short -1, short version, then the name length as one byte
 * followed by 0, then the name bytes. Names must therefore be shorter than 256 bytes.
 */
public abstract class CObject {

	public static final short MFC_OBJ_DELIM = (short)-1;

	public abstract String getName();
	public abstract short getVersion();
	public abstract void read(InputStream is,int version) throws IOException;
	public void write(OutputStream os) throws IOException{
		NativeUtils.writeShort(os,MFC_OBJ_DELIM);
		NativeUtils.writeShort(os,getVersion());

		os.write(getName().length());
		os.write(0);
		os.write(getName().getBytes());
	}

}
