/*
 * Two process-wide static switches, each false until some caller assigns it.
 */
package com.meta.android.mpg.mix.openid;

public class OpenIdFlags {
    public static boolean enabled;
    public static boolean debug;
}
