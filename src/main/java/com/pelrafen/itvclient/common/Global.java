package com.pelrafen.itvclient.common;

public interface Global {
    /**
     * Sent as the "version" param of the slave registration event.
     */
    public static final String STR_VERSION_DEVELOP = "4,8,2,0";
}
