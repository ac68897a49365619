// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), which is
// not served with its dependencies. There is no messaging server here, so a
// subscription to a topic has nothing to reach.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
