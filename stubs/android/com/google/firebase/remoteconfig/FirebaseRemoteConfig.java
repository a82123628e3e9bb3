/*
 * Stand-in for Firebase Remote Config (its service is Google's servers, which can't be reached
 * here): the values an operator would set in the console are read from JVM system properties named
 * after the keys, e.g. -Dforce_update_required=true. An unset key reads as "" and false.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return System.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
