// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings. The builder's b(long) is
// setMinimumFetchIntervalInSeconds under the obfuscated name the app calls; with no server there is
// no fetch for the interval to pace, so it is not kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder b(long minimumFetchIntervalInSeconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
