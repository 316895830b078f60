package web

import android.webkit.WebSettings

/** The message Logger prints for MainActivity.evaluateScript. */
class ScriptLogMessage(private val script: String) : () -> String {
    override fun invoke() = "evaluateScript: $script"
}

/** The message Logger prints once the settings are made: the user agent that was set. */
class SettingsLogMessage(private val settings: WebSettings) : () -> String {
    override fun invoke() = "userAgent: ${settings.userAgentString}"
}
