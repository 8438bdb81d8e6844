// Stand-in for the Hyphenate IM SDK: a user by name.
package com.hyphenate.chat;

public class EMContact {
    private final String username;

    public EMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
