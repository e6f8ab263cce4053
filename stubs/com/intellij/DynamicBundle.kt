// Stand-in for the IDE.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
    /**
     * Missing keys throw, unlike the IDE.
     */
    fun getMessage(key: String, vararg params: Any): String =
        MessageFormat.format(ResourceBundle.getBundle(pathToBundle).getString(key), *params)
}
