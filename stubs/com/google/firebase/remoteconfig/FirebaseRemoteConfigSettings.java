// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings. With no server there is
// no fetch for the builder's minimum fetch interval to pace, so it is not kept.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchIntervalInSeconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
