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

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JioReelConfigTest {
    @Before
    public void clear() {
        JioReelConfig.setInstance(null);
    }

    /** The config keeps its player privately and nothing reads it, so the test reads the field. */
    private static Object playerOf(JioReelConfig config) throws Exception {
        Field f = JioReelConfig.class.getDeclaredField("player");
        f.setAccessible(true);
        return f.get(config);
    }

    @Test
    public void configKeepsOneConfigAndSetPlayerNeedsOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(ctx).build();
        JioReelConfig.companion.setPlayer(player);
        assertNull(JioReelConfig.getInstance());

        JioReelConfig config = JioReelConfig.companion.config(ctx, new JioReelListener() { });
        assertNull(playerOf(config));
        assertSame(config, JioReelConfig.companion.config(ctx, new JioReelListener() { }));
        assertSame(config, JioReelConfig.companion.getInstance());

        JioReelConfig.companion.setPlayer(player);
        assertSame(player, playerOf(config));
        player.release();
    }
}
