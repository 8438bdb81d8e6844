// Stand-in for the Hyphenate IM SDK: the native message under an EMMessage (nothing native here).
package com.hyphenate.chat.adapter.message;

public class EMAMessage {
}
