package com.pelrafen.itvclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrafen.itvclient.common.React;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void disableOneDisablesAndZeroEnables() {
        // disable<1> in a CORE SETUP react sets disabled, and disable<0> clears it.
        assertTrue(new Configuration(new React("CORE|1|SETUP|disable<1>")).disabled);
        assertFalse(new Configuration(new React("CORE|1|SETUP|disable<0>")).disabled);
    }
}
