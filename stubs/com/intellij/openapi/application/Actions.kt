// Stand-in for the IDE.
package com.intellij.openapi.application

/**
 * Runs action in place, without the EDT or write lock IntelliJ uses.
 */
suspend fun <T> edtWriteAction(action: () -> T): T = action()
