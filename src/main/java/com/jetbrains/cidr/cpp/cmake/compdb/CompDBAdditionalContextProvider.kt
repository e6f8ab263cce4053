/*
 * Adds extra resolve configurations to the C/C++ workspace from compilation database files, but
 * only for source files that no CMake configuration already covers. It also remembers which
 * toolchain name each added configuration uses. addContextFromDatabases parses each database with
 * its environment and converts the command objects into resolve configurations merged into one
 * module. It then builds a toolchain map from that module and has WorkspaceUpdater turn the module
 * into a modifiable model. commit applies that model and stores the map in persisted state;
 * cleanContexts commits a fresh model with an empty map, and getToolchainFor reads the stored map.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.asDisposable
import com.intellij.util.xmlb.annotations.XMap
import com.jetbrains.cidr.cpp.compdb.model.CompDBModel
import com.jetbrains.cidr.cpp.compdb.model.CompDBModelCommandObject
import com.jetbrains.cidr.cpp.compdb.model.CompDBModelResult
import com.jetbrains.cidr.cpp.external.system.project.command.CPPCompilationCommandConverter
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.impl.ExternalModuleBuilder
import com.jetbrains.cidr.external.system.workspace.ExternalWorkspace
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "CMakeCompDBAdditionalContextProviderState", storages = [Storage("\$CACHE_FILE\$")], reloadable = false)
class CompDBAdditionalContextProvider(
    val project: Project
) : SerializablePersistentStateComponent<CompDBAdditionalContextProvider.State>(State()), Disposable.Default {
    /**
     * Produces the modifiable workspace model that addContextFromDatabases hands to commit.
     */
    private val ocWorkspaceUpdater = WorkspaceUpdater(this, project)

    companion object {
        fun getInstance(project: Project): CompDBAdditionalContextProvider {
            return project.service<CompDBAdditionalContextProvider>()
        }

        suspend fun getInstanceAsync(project: Project): CompDBAdditionalContextProvider {
            return project.serviceAsync<CompDBAdditionalContextProvider>()
        }

        private val LOG: Logger = Logger.getInstance(CompDBAdditionalContextProvider::class.java)
        const val CLIENT_KEY = "CMake-CompDB-Resolves"
    }

    /**
     * Keys are ids from ExternalWorkspace.configurationId with a null second argument; a key
     * mapped to null is distinct from a missing key, as getToolchainFor shows.
     */
    data class State(
        @XMap
        @JvmField
        val toolchainNameByConfigId: Map<String, String?> = mapOf()
    )

    /**
     * Null when no project directory can be guessed, in which case addContextFromDatabases logs a
     * warning and adds nothing.
     */
    private val projectPath
        get() = ProjectUtil.guessProjectDir(project)?.toNioPath()

    suspend fun addContextFromDatabases(databaseFilesPerEnvironment: Collection<Pair<Collection<VirtualFile>, CPPEnvironment>>) {
        val projectPath = projectPath
        if (projectPath == null) {
            LOG.warn("Project path not found")
            return
        }

        withBackgroundProgress(project,
                               CMakeCompDBBundle.message("adding.context.progress.title"),
                               TaskCancellation.cancellable()) {
            // One builder gathers configurations from every environment, so all databases end up
            // in a single module and a single commit.
            val allConfigurationsBuilder = ExternalModuleBuilder()
            for ((databaseFiles, cppEnvironment) in databaseFilesPerEnvironment) {
                // Files that fail to parse become null and are dropped; the ensureActive calls let
                // cancelling the progress stop work between steps.
                val models = databaseFiles.mapNotNull { parseModel(it, cppEnvironment) }
                ensureActive()
                val allModelCommandObjects = models.flatMap { it.commandObjects }
                val externalResolveConfigurations = convertModelToExternalConfigurations(allModelCommandObjects, cppEnvironment)
                ensureActive()
                allConfigurationsBuilder.withResolveConfigurations(externalResolveConfigurations)
            }
            val allConfigurations = allConfigurationsBuilder.invoke()

            val newToolchainMap = createToolchainMap(allConfigurations)

            ensureActive()
            val newModel = ocWorkspaceUpdater.updateOCModel(listOf(null to allConfigurations), projectPath)

            // The stored toolchain map is replaced, not merged, so entries from an earlier call
            // disappear unless their configurations are produced again.
            commit(newModel, newToolchainMap)

            CompDBCollector.logAddedResolves(allConfigurations.resolveConfigurations.size)
        }
    }

    suspend fun addContextFromDatabase(databaseFile: VirtualFile, cppEnvironment: CPPEnvironment) {
        addContextFromDatabases(listOf(listOf(databaseFile) to cppEnvironment))
    }

    suspend fun addContextFromDatabases(databaseFiles: Collection<VirtualFile>, cppEnvironment: CPPEnvironment) {
        addContextFromDatabases(listOf(databaseFiles to cppEnvironment))
    }

    suspend fun cleanContexts() {
        val newModel = OCWorkspace.getInstance(project).getModifiableModel(CLIENT_KEY, true)
        // If preCommit throws, the model is disposed before rethrowing so it is not left open.
        try {
            newModel.preCommit()
        } catch (e: Exception) {
            Disposer.dispose(newModel)
            throw e
        }
        commit(newModel, emptyMap())
    }

    private suspend fun parseModel(databaseFile: VirtualFile, cppEnvironment: CPPEnvironment): CompDBModel? = coroutineScope {
        // Refresh the database file before parsing it
        VfsUtil.markDirtyAndRefresh(false, false, false, databaseFile)
        ensureActive()

        // asDisposable ties the parse results to this coroutineScope; control-flow exceptions such
        // as cancellation are rethrown, any other failure is logged and yields null.
        val modelResults = runCatching { CompDBModel.createFromJson(databaseFile, cppEnvironment, asDisposable()) }
            .onFailure {
                rethrowControlFlowException(it)
                LOG.warnWithDebug("Failed to parse CompDB file: $databaseFile", it)
            }
            .getOrNull()

        if (LOG.isTraceEnabled) {
            LOG.trace("CompDB modelResults: ${modelResults?.joinToString()}")
        }

        // Only the first Success result's model is used; if there is none, the file contributes
        // nothing.
        modelResults?.filterIsInstance<CompDBModelResult.Success>()?.firstOrNull()?.model
    }

    private suspend fun convertModelToExternalConfigurations(commands: Collection<CompDBModelCommandObject>,
                                                             cppEnvironment: CPPEnvironment) = coroutineScope {
        val converter = CPPCompilationCommandConverter(cppEnvironment, project, coroutineContext)
        val workspace = OCWorkspace.getInstance(project)
        // Held as a set for the membership test on each command below.
        val cmakeResolves = workspace.getConfigurations("CMake").toSet()

        buildList {
            for (command in commands) {
                try {
                    val commandObject = command.toCPPCommandObject()
                    // For example, a file with one CMake configuration and one other configuration
                    // gets none here, because none finds the CMake one.
                    val shouldCreateConfig = workspace.getConfigurationsForFile(VfsUtil.fileToUrl(commandObject.file)).none {
                        it in cmakeResolves
                    }
                    if (shouldCreateConfig) {
                        add(converter.convert(commandObject))
                    }
                }
                catch (e: CPPCompilationCommandConverter.UnresolvedCompilerException) {
                    // A command whose compiler cannot be resolved is skipped and the remaining
                    // commands are still converted.
                    LOG.warn("Unresolved compiler for command: $command", e)
                }
            }
        }
    }

    /**
     * With duplicate ids, associate keeps the last configuration's toolchain name.
     */
    private fun createToolchainMap(allConfigurations: ExternalModule) = allConfigurations.resolveConfigurations.associate {
        val configId = ExternalWorkspace.configurationId(it.id, null)
        configId to it.toolchainName?.intern()
    }

    fun getToolchainFor(resolveConfiguration: OCResolveConfiguration): ToolchainQueryResult? {
        val id = resolveConfiguration.uniqueId
        val map = state.toolchainNameByConfigId
        // A missing id returns null, while a present id with a null name returns a
        // ToolchainQueryResult holding null.
        if (id !in map) {
            return null
        }
        return ToolchainQueryResult(map[id])
    }

    private suspend fun commit(newModel: OCWorkspace.ModifiableModel, newToolchainMap: Map<String, String?>) {
        try {
            // The workspace commit and the state update run in one write action on the EDT; if
            // either throws, the model is disposed and the error rethrown.
            edtWriteAction {
                newModel.commit()
                updateState { it.copy(toolchainNameByConfigId = newToolchainMap) }
            }
        } catch (e: Throwable) {
            Disposer.dispose(newModel)
            throw e
        }
    }
}
