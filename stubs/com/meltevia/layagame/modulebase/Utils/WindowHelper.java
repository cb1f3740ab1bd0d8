package com.meltevia.layagame.modulebase.Utils;

/**
 * Stand-in for the game shell's settings holder: the Umeng key, empty when Umeng is not used.
 */
public class WindowHelper {
    public static String UMENG = "";
}
