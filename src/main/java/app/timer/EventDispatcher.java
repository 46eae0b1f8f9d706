/*
 * A lazily created singleton that holds a list of handlers. On release it sends the string
 * "release" to each non-null handler, empties the list and drops the instance. The next factory
 * get then builds a new dispatcher with a fresh list. A reference kept from before release still
 * points at a null list, so its add and remove calls quietly do nothing.
 */
package app.timer;

import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {

    private List<EventHandler> events;

    private static EventDispatcher instance;

    public final void addEvent(EventHandler event) {
        // A released dispatcher has no list, so this add is dropped without error.
        if (events == null) {
            return;
        }
        events.add(event);

    }

    public final void removeEvent(EventHandler event) {
        if (events == null || event == null) {
            return;
        }
        events.remove(event);
    }

    public final void release() {

        if (events != null) {
            if (!events.isEmpty()) {
                for (EventHandler handler : events) {
                    if (handler != null) {
                        handler.onEvent("release");
                    }
                }
                events.clear();
            }
        }
        events = null;
        instance = null;
    }

    /**
     * With the constructor private, this factory is the only way to get an instance.
     */
    public static final DispatcherFactory factory;

    private EventDispatcher() {
        events = new ArrayList();
    }

    public static final class DispatcherFactory {
        private DispatcherFactory() {
        }

        public final EventDispatcher get() {
            if (instance == null) {
                instance = new EventDispatcher();
            }
            return instance;
        }

    }

    public interface EventHandler {
        void onEvent(String evntType);
    }

    static {
        factory = new DispatcherFactory();
    }

}
