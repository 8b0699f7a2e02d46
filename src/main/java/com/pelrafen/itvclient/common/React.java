package com.pelrafen.itvclient.common;

public class React extends Msg {

    public React() {
    }

    public React(String sourceType, String sourceId, String action) {
        super(sourceType, sourceId, action);
    }

    /**
     * Accepts the same "type|id|action|k<v>,..." form as Msg.
     */
    public React(String msgString) {
        super(msgString);
    }

    @Override
    public String getName() {
        return ("React");
    }
}
