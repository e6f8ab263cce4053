/*
 * Checks the provider against the in-memory workspace: each test gets a temp directory as project
 * base, a configuration of client "CMake" covering covered.c, and an empty file cc serving as
 * compiler. Helpers write JSON databases into that directory and map each added configuration's
 * single file to the toolchain the provider reports.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CompDBAdditionalContextProviderTest {
    @TempDir
    lateinit var directory: Path
    private val project by lazy { Project("$directory") }
    private val provider by lazy { CompDBAdditionalContextProvider.getInstance(project) }
    private val workspace by lazy { OCWorkspace.getInstance(project) }

    @BeforeEach
    fun addCMakeConfigurationAndCompiler() {
        workspace.getModifiableModel("CMake", true).apply { addConfiguration("cmake", listOf(url("covered.c"))) }.commit()
        // The compiler only needs to exist; entries name it by absolute path.
        Files.createFile(directory.resolve("cc"))
    }

    private fun url(file: String) = VfsUtil.fileToUrl(directory.resolve(file).toFile())

    /**
     * For "a.c" this gives {"directory": ".", "file": "a.c", "command": "<dir>/cc -c a.c"}.
     */
    private fun entry(file: String, compiler: String = "$directory/cc") = """{"directory": ".", "file": "$file", "command": "$compiler -c $file"}"""

    private fun database(name: String, vararg entries: String) =
        VirtualFile(Files.writeString(directory.resolve(name), entries.joinToString(",", "[", "]")))

    private fun added() = workspace.getConfigurations(CompDBAdditionalContextProvider.CLIENT_KEY)

    private fun toolchainByFile() = added().associate { it.files.single() to provider.getToolchainFor(it) }

    @Test
    fun `adds the configurations of every environment with their toolchains`() = runBlocking<Unit> {
        // Only a.c is expected from gcc.json: unresolved.c names a missing compiler and covered.c
        // already has a CMake configuration.
        val gcc = database("gcc.json", entry("a.c"), entry("unresolved.c", "/no/cc"), entry("covered.c"))
        val plain = database("plain.json", """{"directory": ".", "file": "d.c", "arguments": ["$directory/cc", "d.c"]}""")
        // bad.json is not valid JSON, yet the call must not fail and the other databases still
        // load.
        provider.addContextFromDatabases(listOf(listOf(gcc, database("bad.json", "{")) to CPPEnvironment("gcc"), listOf(plain) to CPPEnvironment(null)))
        assertEquals(mapOf(url("a.c") to ToolchainQueryResult("gcc"), url("d.c") to ToolchainQueryResult(null)), toolchainByFile())

        val first = added()
        // A second add replaces all earlier configurations: only d.c remains, now with clang, and
        // the first ones map to no toolchain.
        provider.addContextFromDatabase(plain, CPPEnvironment("clang"))
        assertEquals(mapOf(url("d.c") to ToolchainQueryResult("clang")), toolchainByFile())
        assertTrue(first.all { provider.getToolchainFor(it) == null })
    }

    @Test
    fun `gives no toolchain for a configuration of another client`() {
        assertNull(provider.getToolchainFor(workspace.getConfigurations("CMake").single()))
    }

    @Test
    fun `cleans its own contexts and toolchains only`() = runBlocking<Unit> {
        provider.addContextFromDatabase(database("gcc.json", entry("a.c")), CPPEnvironment("gcc"))
        val first = added().single()
        provider.cleanContexts()
        assertEquals(listOf<Any>(), added())
        assertNull(provider.getToolchainFor(first))
        // Cleaning leaves the CMake client's configuration untouched.
        assertEquals(listOf(url("covered.c")), workspace.getConfigurations("CMake").single().files)
    }

    @Test
    fun `adds nothing to a project without a directory`() = runBlocking<Unit> {
        // No base path means nothing is added, though the database is valid.
        val project = Project(null)
        CompDBAdditionalContextProvider.getInstance(project).addContextFromDatabase(database("gcc.json", entry("a.c")), CPPEnvironment("gcc"))
        assertEquals(listOf<Any>(), OCWorkspace.getInstance(project).getConfigurations(CompDBAdditionalContextProvider.CLIENT_KEY))
    }

    @Test
    fun `gives one provider a project`() {
        assertSame(provider, runBlocking { CompDBAdditionalContextProvider.getInstanceAsync(project) })
        // A new Project with the same path gets its own provider, so instances are per project
        // object.
        assertNotSame(provider, CompDBAdditionalContextProvider.getInstance(Project("$directory")))
    }
}
