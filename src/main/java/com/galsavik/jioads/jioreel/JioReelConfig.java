/*
 * Holds one process-wide configuration object in a static field, which the class's static
 * accessors and its Companion both read and write. Companion.config builds the object on the first
 * call and afterwards returns the stored one, so the context and listener passed on later calls
 * are not applied. Companion.setPlayer attaches a player to whatever object is stored, so it must
 * be called after config; before that it does nothing. The constructor fills defaults: an enabled
 * flag set to true, a version string and three empty lists.
 */
package com.galsavik.jioads.jioreel;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.galsavik.jioads.jioreel.listener.JioReelListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Class To Configure Jioreel
 *
 * @param context To pass lifecycle owner context
 * @param jioReelListener Jioreel Listener
 */
public final class JioReelConfig {

    /**
     * Backing field for both the static getInstance/setInstance pair and the Companion's methods;
     * it stays null until config or setInstance stores an object.
     */
    private static JioReelConfig instance;
    public final static Companion companion = new Companion(null);
    private List<String> tokens;
    private Context context;
    private SimpleExoPlayer player;
    private JioReelListener listener;


    public final static JioReelConfig getInstance() {
        return instance;
    }

    public final static void setInstance(JioReelConfig jioReelConfig) {
        instance = jioReelConfig;
    }

    private boolean enabled;
    private final String version;
    private final List<Object> items;
    private final List<String> keys;
    public JioReelConfig(Context context, JioReelListener jioReelListener) {
        this.context = context;
        this.listener = jioReelListener;
        this.tokens = new ArrayList();
        this.enabled = true;
        this.version = "1.2";
        this.items = new ArrayList();
        this.keys = new ArrayList();
    }

    /**
     * Static helper that lets the Companion write the private player field of a given object.
     */
    public final static void assignPlayer(JioReelConfig jioReelConfig, SimpleExoPlayer exoPlayer) {
        jioReelConfig.player = exoPlayer;
    }

    public static final class Companion {
        public final JioReelConfig getInstance() {
            return instance;
        }

        public final void setInstance(JioReelConfig jioReelConfig) {
            instance = jioReelConfig;
        }

        /**
         * Jioreel Config build method
         *
         * @param context context
         * @param jioReelListener [JioReelListener] A listener object used to handle JioReel events
         */
        @Keep
        public final synchronized JioReelConfig config(Context context, JioReelListener jioReelListener) {
            JioReelConfig jioReelConfig = JioReelConfig.getInstance();
            // Only the first call builds an object; calling config(ctxA, l1) and then config(ctxB,
            // l2) returns the object built with ctxA and l1 both times.
            if (jioReelConfig == null) {
                jioReelConfig = new JioReelConfig(context, jioReelListener);
            }

            // Writing back what was just read or built keeps the field and the returned object the
            // same; the return then re-reads the field.
            setInstance(jioReelConfig);
            return JioReelConfig.getInstance();
        }

        /**
         * Sets the player of the current config, if one exists
         *
         * @param exoPlayer player
         */
        @Keep
        public final synchronized void setPlayer(SimpleExoPlayer exoPlayer) {
            // With no stored config the player is dropped without notice, so a player set before
            // config is lost.
            JioReelConfig jioReelConfig = JioReelConfig.getInstance();
            if (jioReelConfig != null) {
                JioReelConfig.assignPlayer(jioReelConfig, exoPlayer);
            }

        }

        private Companion() {
        }

        /**
         * The marker argument is ignored; this public constructor lets the static companion field
         * be built while the no-argument constructor stays private.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
