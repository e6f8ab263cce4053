// Stand-in for the IDE.
package com.intellij.openapi.diagnostic

import java.util.logging.Level
import kotlin.coroutines.cancellation.CancellationException

class Logger(private val logger: java.util.logging.Logger) {
    companion object {
        fun getInstance(owner: Class<*>) = Logger(java.util.logging.Logger.getLogger(owner.name))
    }

    val isTraceEnabled
        get() = logger.isLoggable(Level.FINEST)

    fun trace(message: String) = logger.finest(message)

    fun info(message: String) = logger.info(message)

    fun warn(message: String, throwable: Throwable? = null) = logger.log(Level.WARNING, message, throwable)

    fun warnWithDebug(message: String, throwable: Throwable) = logger.warning("$message: $throwable")
}

fun rethrowControlFlowException(throwable: Throwable) {
    // Rethrows only CancellationException here; IntelliJ also rethrows its other control-flow
    // exceptions.
    if (throwable is CancellationException) throw throwable
}
