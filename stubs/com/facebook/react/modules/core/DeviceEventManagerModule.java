// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: events
// emitted to JS through RCTDeviceEventEmitter are kept, in order, in events.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Static, so one list is shared by every ReactContext, unlike React Native's per-instance
     * emitter. Nothing here clears it.
     */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            events.add(new Event(eventName, data));
        }
    };
}
