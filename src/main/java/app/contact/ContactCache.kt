package app.contact

/** What this phone knows of the partner as a chat contact: the remark name, and whether message details show. */
class ContactCache private constructor() {

    var remarkName: String? = null
        private set

    var showMessageDetail = true
        private set

    fun setRemarkName(name: String?) {
        remarkName = name
    }

    fun setShowMessageDetail(show: Boolean) {
        showMessageDetail = show
    }

    companion object {
        /**
         * There is one instance per process, created on first access. Values are held only in
         * memory and start as null and true after a restart.
         */
        val instance: ContactCache by lazy { ContactCache() }
    }
}
