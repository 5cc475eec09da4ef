// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): a token made
// once per process and the set of topics this device is subscribed to; nothing is sent or received.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final String TOKEN_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";

    private final String token;
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());

    private FirebaseMessaging() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 152; i++) {
            builder.append(i == 22 ? ':' : TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        token = builder.toString();
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK keeps its token when the app restarts, while this one is made afresh in each
     * process.
     */
    public Task<String> getToken() {
        return CompletedTask.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return CompletedTask.forException(invalid(topic));
        }
        topics.add(name);
        return CompletedTask.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return CompletedTask.forException(invalid(topic));
        }
        topics.remove(name);
        return CompletedTask.forResult(null);
    }

    private static String topicName(String topic) {
        if (topic == null) {
            return null;
        }
        String name = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        return TOPIC.matcher(name).matches() ? name : null;
    }

    private static IllegalArgumentException invalid(String topic) {
        return new IllegalArgumentException("Invalid topic name: " + topic
                + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
    }
}
