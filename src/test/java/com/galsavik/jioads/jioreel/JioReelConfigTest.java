/*
 * Checks that JioReelConfig keeps a single shared config. Calling `setPlayer` before any config
 * exists must leave the instance null. Once `config` has built one, a later `config` call returns
 * that same object, even when it is given a new listener.
 */
package com.galsavik.jioads.jioreel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.galsavik.jioads.jioreel.listener.JioReelListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JioReelConfigTest {
    @Before
    public void clear() {
        // The shared instance lives across tests, so it is cleared here and the first `setPlayer`
        // call runs with no config.
        JioReelConfig.setInstance(null);
    }

    @Test
    public void configKeepsOneConfigAndSetPlayerNeedsOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(ctx).build();
        JioReelConfig.companion.setPlayer(player);
        // `setPlayer` on its own must not create a config.
        assertNull(JioReelConfig.getInstance());

        JioReelConfig config = JioReelConfig.companion.config(ctx, new JioReelListener() { });
        JioReelConfig.companion.setPlayer(player);
        // The second call gets a fresh listener yet must return the first config rather than
        // building another.
        assertSame(config, JioReelConfig.companion.config(ctx, new JioReelListener() { }));
        player.release();
    }
}
