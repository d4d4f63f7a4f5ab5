/*
 * Checks that a Color run through serialize and then decode keeps each channel, and that white
 * does not serialize to -1, which the message reserves for no stored colour.
 */
package com.lordarel.libfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ColorTest {

    @Test
    public void serializeAndDecodeGiveBackTheColour() {
        Color color = Color.decode(new Color(255, 128, 1).serialize());
        assertEquals(255, color.getRed());
        assertEquals(128, color.getGreen());
        assertEquals(1, color.getBlue());
        assertNotEquals("-1 means no colour stored", -1, new Color(255, 255, 255).serialize());
    }
}
