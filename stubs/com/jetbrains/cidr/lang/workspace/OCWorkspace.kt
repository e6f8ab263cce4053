// Stand-in for the IDE: resolve configurations per client key.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class OCResolveConfiguration(val uniqueId: String, val files: List<String>)

class OCWorkspace(project: Project) {
    private val configurationsByClientKey = ConcurrentHashMap<String, List<OCResolveConfiguration>>()

    companion object {
        fun getInstance(project: Project) = project.service<OCWorkspace>()
    }

    fun getConfigurations(clientKey: String) = configurationsByClientKey[clientKey].orEmpty()

    fun getConfigurationsForFile(url: String) = configurationsByClientKey.values.flatten().filter { url in it.files }

    fun getModifiableModel(clientKey: String, clear: Boolean) = ModifiableModel(clientKey, if (clear) listOf() else getConfigurations(clientKey))

    inner class ModifiableModel(private val clientKey: String, private var configurations: List<OCResolveConfiguration>) : Disposable {
        fun addConfiguration(uniqueId: String, files: List<String>) {
            configurations += OCResolveConfiguration(uniqueId, files)
        }

        fun preCommit() {}

        fun commit() {
            configurationsByClientKey[clientKey] = configurations
        }

        override fun dispose() {}
    }
}
