/*
 * Checks EventDispatcher.factory's lifecycle. It hands out one shared dispatcher until that
 * dispatcher is released. Release passes the event "release" to the handlers still added, in the
 * order they were added. After that the old dispatcher ignores new handlers and a second release,
 * and the factory returns a new instance.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {
    @Test
    public void releaseTellsHandlersThenDropsAddsAndGivesNewDispatcher() {
        // Releases whatever instance an earlier test left, so this test starts from a fresh
        // dispatcher.
        EventDispatcher.factory.get().release();
        List<String> heard = new ArrayList<>();
        EventDispatcher dispatcher = EventDispatcher.factory.get();
        assertSame(dispatcher, EventDispatcher.factory.get());
        EventDispatcher.EventHandler removed = e -> heard.add("removed " + e);
        dispatcher.addEvent(e -> heard.add("a " + e));
        dispatcher.addEvent(removed);
        dispatcher.addEvent(e -> heard.add("b " + e));
        // A removed handler must not hear the release.
        dispatcher.removeEvent(removed);

        dispatcher.release();
        assertEquals("[a release, b release]", heard.toString());

        dispatcher.addEvent(e -> heard.add("late " + e));
        dispatcher.release();
        // Still two entries: the late handler was never called and the second release added
        // nothing.
        assertEquals(2, heard.size());
        assertNotSame(dispatcher, EventDispatcher.factory.get());
    }
}
