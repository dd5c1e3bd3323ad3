package com.obleno.sdk.csapi.player.settings;

/**
 * The player's state the trackers and the creative choice use: its volume (0 to 1) and the size
 * of the view the ads show in.
 */
public class PlayerConstants {
    public static int volume = 1;
    public static int referenceSize = 300;
}
