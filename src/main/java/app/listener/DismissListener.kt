package app.listener

/** A dialog was closed by the user. */
fun interface DismissListener {
    /**
     * Being a fun interface, it can be given as a Kotlin lambda.
     */
    fun onDismiss()
}
