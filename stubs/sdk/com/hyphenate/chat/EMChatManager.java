// Stand-in for the Hyphenate IM SDK, which can't be had here: keeps each signed-in user's conversations in memory.
// Nothing is sent anywhere; receiveTextMessage lets a message from another user arrive.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    public Map<String, EMConversation> getAllConversations() {
        return store.computeIfAbsent(EMClient.getInstance().currentUser, user -> new LinkedHashMap<>());
    }

    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hyphenate sends the message to its server; this stub sends nothing and only adds it to the
     * signed-in user's conversation with the recipient, creating that conversation when absent.
     */
    public void sendMessage(EMMessage message) {
        conversation(message.getTo()).messages.add(message);
    }

    public void receiveTextMessage(String from, String text) {
        EMMessage message = new EMMessage(from, EMClient.getInstance().currentUser, text);
        EMConversation conversation = conversation(from);
        conversation.messages.add(message);
        conversation.unread++;
        for (EMMessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    private EMConversation conversation(String id) {
        return getAllConversations().computeIfAbsent(id, EMConversation::new);
    }
}
