package logging

import android.util.Log

object Logger {
    /** Writes [message] (and [throwable]) to the log at [priority], tagged with the class of [source]. */
    @JvmStatic
    fun debug(source: Any, throwable: Throwable?, message: () -> String, priority: Int) {
        val text = if (throwable == null) message() else message() + '\n' + Log.getStackTraceString(throwable)
        Log.println(priority, source.javaClass.simpleName, text)
    }
}
