// Stand-in for the IDE.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

annotation class Service(vararg val value: Level) {
    enum class Level { PROJECT }
}

annotation class Storage(val value: String)

annotation class State(val name: String, val storages: Array<Storage>, val reloadable: Boolean)

abstract class SerializablePersistentStateComponent<T : Any>(var state: T) {
    fun updateState(update: (T) -> T) {
        // Plain assignment, not IntelliJ's atomic update; state is never saved.
        state = update(state)
    }
}

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

suspend inline fun <reified T : Any> Project.serviceAsync(): T = getService(T::class.java)
