// Stand-in for the Hyphenate IM SDK: a message's content.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
