/*
 * Keeps process-wide SDK state in one lazily created instance: the application context between
 * init and release, and whether the UID service is off. The log level lives in the separate Config
 * singleton, which JioAds only passes through, so Logger can read it without an instance of
 * JioAds.
 */
package com.galsavik.jioads.adinterfaces;

import android.content.Context;

/**
 * The SDK's entry point: one instance, the log level, and the SDK's start and release.
 */
public final class JioAds {

    public static final Companion Companion = new Companion();
    private static JioAds instance;

    private Context context;
    private boolean uidServiceDisabled;

    private JioAds() {
    }

    /**
     * Synchronized so two threads calling first at the same time still get one instance.
     */
    public static synchronized JioAds getInstance() {
        if (instance == null) {
            instance = new JioAds();
        }
        return instance;
    }

    public void setLogLevel(LogLevel logLevel) { Config.getInstance().setLogLevel(logLevel); }

    public LogLevel getLogLevel() { return Config.getInstance().getLogLevel(); }

    /**
     * Keeps the application context until release().
     */
    public void init(Context context) { this.context = context.getApplicationContext(); }

    /**
     * After release getContext returns null until init runs again; it is also null before the
     * first init.
     */
    public void release() { context = null; }

    public Context getContext() { return context; }

    /**
     * Whether the UID service is disabled: UidFetchController then fetches no subscriber id.
     */
    public boolean isUidServiceDisabled() { return uidServiceDisabled; }

    public void setUidServiceDisabled(boolean uidServiceDisabled) {
        this.uidServiceDisabled = uidServiceDisabled;
    }

    /**
     * Lets callers write JioAds.Companion.getInstance(); it returns the same singleton as the
     * static getInstance.
     */
    public static final class Companion {
        private Companion() {
        }

        public JioAds getInstance() { return JioAds.getInstance(); }
    }

    /**
     * The SDK-wide settings that app.timer.Logger reads.
     */
    public static final class Config {
        private static final Config INSTANCE = new Config();
        /**
         * NONE until set, so nothing is printed by default.
         */
        private LogLevel logLevel = LogLevel.NONE;

        private Config() {
        }

        public static Config getInstance() { return INSTANCE; }

        public LogLevel getLogLevel() { return logLevel; }

        public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
    }

    /**
     * NONE prints nothing, INFO prints info and errors, DEBUG prints debug lines too.
     */
    public enum LogLevel {
        NONE,
        INFO,
        DEBUG
    }

    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO
    }

    public enum PlayerType {
        MEDIA_PLAYER,
        EXO_PLAYER
    }
}
