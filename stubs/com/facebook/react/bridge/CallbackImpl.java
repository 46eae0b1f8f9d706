// Stand-in for React Native's CallbackImpl, which hands invoke's arguments to JS: here each call's
// arguments are kept in calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class CallbackImpl implements Callback {
    public final List<Object[]> calls = new ArrayList<>();

    @Override
    public void invoke(Object... args) {
        calls.add(args);
    }
}
