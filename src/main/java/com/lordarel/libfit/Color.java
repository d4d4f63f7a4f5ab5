package com.lordarel.libfit;

/**
 * Backlight colour of a clock: red, green and blue, 0..255 each.
 */
public class Color {
    private final int red;
    private final int green;
    private final int blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Packs the colour as 0xRRGGBB, so it is never negative and never -1.
     */
    public int serialize() {
        return (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
    }

    public static Color decode(int serialized) {
        return new Color(serialized >> 16 & 0xff, serialized >> 8 & 0xff, serialized & 0xff);
    }
}
