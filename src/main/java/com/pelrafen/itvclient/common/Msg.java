package com.pelrafen.itvclient.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A message made of source type, source id, action and string params. It is serialised as MFC
 * strings in that order, followed by a count and key/value pairs.
 */
public class Msg extends CObject {
	private String sourceType;
	private String sourceId;
	private String action;
	private Map<String, String> params = new HashMap<>();



	public static final String PARAM_SOURCE_TYPE = "source_type";
	public static final String PARAM_SOURCE_ID = "source_id";
	public static final String PARAM_ACTION = "action";

	public static final String STR_CONNECTED = "CONNECTED";
	public static final String STR_DISCONNECTED = "DISCONNECTED";


	public static final String SOURCE_TYPE_CORE = "CORE";

	public static final String DO_REACT = "DO_REACT";

	public static final String EMPTY_SOURCE_ID = "";

	public Msg() {
	}

	/**
	 * Parses the toString body without its "Name : " prefix, e.g. "CAM|1|REC|a<1>,b<x>", which
	 * gives params a=1 and b=x. The header needs all three '|'-separated fields followed by '|'. A
	 * null or empty string leaves every field null.
	 */
	public Msg(String msgString) {
		if ((msgString != null) && (!msgString.isEmpty())) {
		 	String[] fields = msgString.split("\\|");
			sourceType = fields[0];
			sourceId =fields[1];
			action = fields[2];
			String header = sourceType + "|" + sourceId + "|" + action + "|";
			String paramsStr = msgString.substring(header.length());
			if ((paramsStr != null) && (!paramsStr.isEmpty()))
			{
				// A value containing ">," or a pair without '<' does not parse back into the same
				// params.
				String[] pairs = paramsStr.split(">,");
				for (String pv: pairs){
					params.put(pv.substring(0, pv.indexOf('<')), pv.lastIndexOf('>')>=0?pv.substring(pv.indexOf('<') + 1, pv.lastIndexOf('>')):pv.substring(pv.indexOf('<') + 1));
				}
			}
		}

	}

	public Msg(String sourceType, String sourceId, String action) {
		this.sourceType = sourceType;
		this.sourceId = sourceId;
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	public boolean isParamExist(String key){
		return params.containsKey(key);
	}

	public String getParam(String key){
		return params.get(key);
	}

	/**
	 * A missing or non-integer value gives 0, so 0 and absent cannot be told apart.
	 */
	public int getParamInt(String key){

		if (params.containsKey(key)){
			try {
				return Integer.parseInt(params.get(key));
			}catch (NumberFormatException nfe){
				return 0;
			}
		}else {
			return 0;
		}

	}

	@Override
	public String getName() {
		return "Msg";
	}

	@Override
	public short getVersion() {
		return 1;
	}

	@Override
	public void read(InputStream is, int version) throws IOException {
		sourceType = NativeUtils.readMFCString(is);
		sourceId = NativeUtils.readMFCString(is);
		action = NativeUtils.readMFCString(is);
		int cnt = NativeUtils.readMFCElementsCount(is);

		while (cnt > 0) {
			String k = NativeUtils.readMFCString(is);
			String v = NativeUtils.readMFCString(is);
			params.put(k, v);
			cnt--;
		}
	}

	@Override
	public void write(OutputStream os) throws IOException {
		super.write(os);

		NativeUtils.writeMFCString(os, sourceType);
		NativeUtils.writeMFCString(os, sourceId);
		NativeUtils.writeMFCString(os, action);

		// The order must match read(): three strings, count, then key/value pairs.
		NativeUtils.writeMFCElementsCount(os, params.size());
		for (Map.Entry<String, String> e : params.entrySet()) {
			NativeUtils.writeMFCString(os, e.getKey());
			NativeUtils.writeMFCString(os, e.getValue());
		}
	}

	/**
	 * Returns the live map, so callers change this message directly.
	 */
	protected Map<String, String> getParams() {
		return params;
	}

	// "Msg : aa|bb|cc|aa<100>,bb<200>,cc<null>"
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getName()).append(" : ");
		sb.append(sourceType).append('|');
		sb.append(sourceId).append('|');
		sb.append(action);
		sb.append("|");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('<');
			sb.append(e.getValue()).append('>');
			sb.append(',');
		}
		if (!params.isEmpty())
			sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

}
