// Stand-in for Firebase Remote Config's throttling error (see FirebaseRemoteConfig.java).
package com.google.firebase.remoteconfig;

/**
 * Extends Exception directly and keeps no throttle end time; the library's extends
 * FirebaseRemoteConfigException and gives getThrottleEndTimeMillis().
 */
public class FirebaseRemoteConfigFetchThrottledException extends Exception {
    public FirebaseRemoteConfigFetchThrottledException(String message) {
        super(message);
    }
}
