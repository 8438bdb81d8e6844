package lib.utils

import java.security.MessageDigest

/** A message id: the MD5 of the text, in hex. */
fun String.toMsgId(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
