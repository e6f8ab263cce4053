// Stand-in for the IDE.
package com.intellij.util

import com.intellij.openapi.Disposable
import kotlinx.coroutines.CoroutineScope

/**
 * Not disposed when the scope ends, unlike IntelliJ.
 */
fun CoroutineScope.asDisposable() = Disposable {}
