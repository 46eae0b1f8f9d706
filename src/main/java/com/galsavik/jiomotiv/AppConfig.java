package com.galsavik.jiomotiv;

/**
 * Build-wide switches.
 */
public final class AppConfig {

    /** false: an attached debugger or a debuggable build counts as a rooted device. */
    public static boolean allowDebugger = false;
}
