// Stand-in for the IDE.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object TaskCancellation {
    fun cancellable() = this
}

/**
 * No progress indicator shown; title, cancellation ignored.
 */
suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellation: TaskCancellation,
                                       action: suspend CoroutineScope.() -> T) = coroutineScope(action)
