/*
 * Resolves keys from the messages.CMakeCompDBBundle resource bundle, filling placeholders from
 * params.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.DynamicBundle

object CMakeCompDBBundle : DynamicBundle("messages.CMakeCompDBBundle") {
    fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
