/*
 * Builds a pre-committed workspace model for CLIENT_KEY from compilation-database modules: the
 * model starts cleared, so the client's earlier configurations go, and each module's resolve
 * configurations are added under ids built from the module key, with files as URLs. Committing is
 * left to the caller.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import java.nio.file.Path

class WorkspaceUpdater(parentDisposable: Disposable, private val project: Project) {
    fun updateOCModel(modules: List<Pair<String?, ExternalModule>>, projectPath: Path): OCWorkspace.ModifiableModel {
        val model = OCWorkspace.getInstance(project).getModifiableModel(CompDBAdditionalContextProvider.CLIENT_KEY, true)
        for ((key, module) in modules) {
            for (config in module.resolveConfigurations) {
                model.addConfiguration(ExternalWorkspace.configurationId(config.id, key), config.files.map(VfsUtil::fileToUrl))
            }
        }
        // A failed preCommit disposes the model before rethrowing, so no half-built model escapes.
        try {
            model.preCommit()
        } catch (e: Exception) {
            Disposer.dispose(model)
            throw e
        }
        return model
    }
}
