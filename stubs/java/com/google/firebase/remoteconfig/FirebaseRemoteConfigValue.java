// Stand-in for Firebase Remote Config's value (see FirebaseRemoteConfig.java).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public double asDouble() {
        return value.isEmpty() ? 0.0 : Double.parseDouble(value);
    }
}
