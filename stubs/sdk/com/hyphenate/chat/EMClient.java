// Stand-in for the Hyphenate IM SDK (its core is native and can't load here): the client whose chat
// manager keeps conversations in memory, and the user signed in on this device.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Signs the user in on this device: messages sent to that user reach this device's listeners. */
    public void login(String userName, String password, Object callback) {
        currentUser = userName;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
