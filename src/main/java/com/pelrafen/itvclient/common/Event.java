package com.pelrafen.itvclient.common;

import java.util.Map;

public class Event extends Msg {
	public Event(){}

	public Event(String sourceType, String sourceId, String action) {
		super(sourceType, sourceId, action);
	}

	@Override
	public String getName() {
		return("Event");
	}

	/**
	 * Wraps a React in a CORE/DO_REACT Msg that carries the react's type, id and action as params.
	 * The react's own params are copied afterwards and override those three keys if they share a
	 * name.
	 */
	public static Msg getCoreEvent(React react){
		Msg event = new Msg(Msg.SOURCE_TYPE_CORE,Msg.EMPTY_SOURCE_ID,Msg.DO_REACT);

		event.setParam(Msg.PARAM_SOURCE_TYPE, react.getSourceType());
		event.setParam(Msg.PARAM_SOURCE_ID,react.getSourceId());
		event.setParam(Msg.PARAM_ACTION, react.getAction());

		for (Map.Entry<String, String> entry: react.getParams().entrySet()){
			event.setParam(entry.getKey(),entry.getValue());
		}
		return event;
	}

}
