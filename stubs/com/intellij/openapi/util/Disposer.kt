// Stand-in for the IDE.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
    /**
     * Child disposables are not disposed here, unlike IntelliJ.
     */
    fun dispose(disposable: Disposable) = disposable.dispose()
}
