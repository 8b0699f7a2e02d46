package com.pelrafen.itvclient.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class MsgTest {

    @Test
    public void anEventReadsBackThroughTheFramingSocketTransportReads() throws Exception {
        // 300 characters, more than one unsigned byte can count.
        String longText = new String(new char[300]).replace('\0', 'x');
        Event event = new Event("SHORT_MESSAGE", "7", "RECEIVED");
        event.setParam("phone", "+70002223344");
        event.setParam("text", longText);
        // The empty value and the Cyrillic value cover zero-length and non-ASCII parameters.
        event.setParam("empty", "");
        event.setParam("name", "Привет");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        event.write(out);

        InputStream is = new ByteArrayInputStream(out.toByteArray());
        // A frame starts with a short -1, then a version short, a name-length byte and one more
        // byte, then the name.
        assertEquals(-1, NativeUtils.readShort(is));
        int version = NativeUtils.readShort(is);
        int len = is.read();
        is.read();
        assertEquals("Event", NativeUtils.readString(is, len));
        Event read = new Event();
        read.read(is, version);
        assertEquals(event.toString(), read.toString());
        assertEquals(longText, read.getParam("text"));
        assertEquals("Привет", read.getParam("name"));
        // The round trip must reproduce the event and leave no trailing bytes.
        assertEquals(-1, is.read());
    }

    @Test
    public void aReactLineSplitsIntoTypeIdActionAndParams() {
        React react = new React("SHORT_MESSAGE|7|SETUP|phone<+70001112233>,message<a, b>");
        assertEquals("SETUP", react.getAction());
        assertEquals("+70001112233", react.getParam("phone"));
        // The comma inside message<a, b> stays in the value, so parameters split only outside the
        // angle brackets.
        assertEquals("a, b", react.getParam("message"));

        // With nothing after the last bar the react has no parameters, and getParam returns null.
        React bare = new React("SMS|1|GET_DELIVERS|");
        assertEquals("React : SMS|1|GET_DELIVERS|", bare.toString());
        assertNull(bare.getParam("device"));
    }
}
