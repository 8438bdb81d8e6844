package app.common

import java.security.MessageDigest

object SHA256Util {

    /** The SHA-256 of the text's UTF-8 bytes, in lower-case hex. */
    fun getSHA256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
