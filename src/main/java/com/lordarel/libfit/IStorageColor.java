/*
 * Stores and retrieves a backlight Color per device, keyed by MAC address string.
 */
package com.lordarel.libfit;

public interface IStorageColor {

    public Color getColor(String mac);

    public void putColor(String mac, Color color);

}
