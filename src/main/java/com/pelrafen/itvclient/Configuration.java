package com.pelrafen.itvclient;

import com.pelrafen.itvclient.common.Msg;

public class Configuration {
    private String product;
    private String version;
    private String id;
    public String getVersion() {
        return version;
    }

    public String getProduct() {
        return product;
    }


    public Configuration(Msg msg) {
        this.id = msg.getSourceId();
        this.product = msg.getParam("product");
        this.version = msg.getParam("version");
        this.disabled = msg.getParamInt("disable")!=0;
        msg.getParamInt("HTTP.id.count");
    }

    public boolean OnEvent(Msg msg){
        if (msg == null)
            return true;
        return false;
    }

    boolean disabled;

    public String getId() {
        return id;
    }
}
