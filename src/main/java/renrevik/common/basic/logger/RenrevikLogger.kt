package renrevik.common.basic.logger

import android.util.Log

/**
 * Writes to android.util.Log under the simple name of the class that made the logger.
 */
class RenrevikLogger(val tag: String) {
    inline fun info(message: () -> Any?) {
        Log.i(tag, message().toString())
    }

    companion object {
        /**
         * The empty lambda is declared in the caller's class, so its class names the logger.
         */
        fun logger(func: () -> Unit): RenrevikLogger =
            RenrevikLogger(func.javaClass.name.substringAfterLast('.').substringBefore('$'))
    }
}
