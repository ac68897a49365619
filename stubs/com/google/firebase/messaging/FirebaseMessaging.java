// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), which is
// not served with its dependencies. There is no messaging server here: a subscription is kept as
// the set of topics this app has asked for.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
